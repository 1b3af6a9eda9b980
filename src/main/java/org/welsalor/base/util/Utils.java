// Debug logging (to logcat and, with logging on, to t_log) and text shortening.
package org.welsalor.base.util;

import android.util.Log;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.dao.LogDao;
import org.welsalor.base.dao.LogFilterDao;

public class Utils {
	/**
	 * Does nothing unless the app's ActivityHelper exists and enables debug. The tag is the
	 * caller (an object or a class); its simple class name is logged with the message.
	 */
	public static void debug(Object tag, String msg) {
		log(BaseConst.LOG_LEVEL_DEBUG, tag, msg);
	}

	public static void error(Object tag, String msg) {
		log(BaseConst.LOG_LEVEL_ERROR, tag, msg);
	}

	private static void log(int level, Object tag, String msg) {
		ActivityHelper helper = ActivityHelper.me();
		// With no helper set, or debug off, nothing is logged anywhere.
		if (helper == null || !helper.enableDebug())
			return;
		String cls = className(tag);
		if (level == BaseConst.LOG_LEVEL_ERROR)
			Log.e(helper.getDebugTag(), cls + ": " + msg);
		else
			Log.d(helper.getDebugTag(), cls + ": " + msg);
		if (helper.enableLogging()) {
			// The log tables may not exist yet (or at all) when this runs, e.g. before Config.init.
			try {
				// The class goes to the filter first; its message is stored only if that class is
				// enabled.
				LogFilterDao.me().add(cls);
				if (LogFilterDao.me().isClassEnabled(cls))
					LogDao.me().add(level, cls, msg, System.currentTimeMillis());
			} catch (Exception e) {
				Log.e(helper.getDebugTag(), "Failed to log: " + e);
			}
		}
	}

	private static String className(Object tag) {
		if (tag == null)
			return "null";
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		String name = c.getSimpleName();
		// Anonymous classes have an empty simple name, so the full name is used.
		return name.length() > 0 ? name : c.getName();
	}

	/**
	 * Cuts text longer than maxLen to its first maxLen characters followed by "..."; null gives "".
	 */
	public static CharSequence extratText(String text, int maxLen) {
		if (text == null)
			return "";
		if (text.length() <= maxLen)
			return text;
		// E.g. "abcdef" with maxLen 3 gives "abc...", so the result can be three characters longer
		// than maxLen.
		return text.substring(0, maxLen) + "...";
	}
}
