// Date formatting helpers: millis to text in the framework's fixed patterns.
package org.welsalor.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String dateString(long millis) {
		return dateToString(millis, "yyyy-MM-dd");
	}

	public static String dateTimeString(long millis) {
		return dateToString(millis, "yyyy-MM-dd HH:mm");
	}

	public static String dateTimeSecondString(long millis) {
		return dateToString(millis, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * A new formatter each call, using the default locale and time zone; dateString(0) gives
	 * "1970-01-01" only where that zone is UTC or east of it.
	 */
	public static String dateToString(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
