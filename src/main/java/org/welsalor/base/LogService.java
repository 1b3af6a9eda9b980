/*
 * Captures error-level logcat lines written by this process while the service runs. onCreate
 * stores the process id and starts LoggingThread, which clears the log and then reads errors line
 * by line; matching lines go to LogDao once Config is initialized, and to mHanlder, which may show
 * them as a toast.
 */
package org.welsalor.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.welsalor.base.dao.LogDao;
import org.welsalor.base.util.Utils;

public class LogService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// Set before the thread starts, because the thread filters lines on it.
		mPid = android.os.Process.myPid();
		mLoggingThread = new LoggingThread();
		mLoggingThread.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// readLine blocks, so the loop sees this flag only after the next log line arrives.
		mStop = true;
		mLoggingThread = null;
	}

	/**
	 * Created while the service is constructed on the main thread, so messages are handled there
	 * rather than on LoggingThread, which lets the toast run.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ActivityHelper.me().toastWhenLogError()) {
				ActivityHelper.me().toastShort((String) msg.obj);
			}
		};
	};

	public boolean mStop;

	class LoggingThread extends Thread {

		@Override
		public void run() {
			try {
				String[] readErrorsCommand = { "logcat", "*:E" };
				String[] clearLogCommand = { "logcat", "-c" };
				Runtime.getRuntime().exec(clearLogCommand);
				Process proc = Runtime.getRuntime().exec(readErrorsCommand);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));
				String line = "";
				while (!mStop) {
					line = reader.readLine();
					if (line != null) {
						// Keeps lines containing the pid followed by ")" after their first
						// character, e.g. pid 1234 matches "1234)".
						if (line.indexOf(mPid + ")") > 0) {
							if (Config.me().isInitialized()) {
								LogDao.me().add(BaseConst.LOG_LEVEL_ERROR, "Error", line,
										System.currentTimeMillis());
							}
							Message msg = Message.obtain();
							msg.obj = line;
							mHanlder.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.debug(this, "Logging error:" + e.getLocalizedMessage());
			}
		}
	}

	private LoggingThread mLoggingThread;

	public int mPid;
}
