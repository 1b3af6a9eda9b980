package org.welsalor.fmbase.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

/**
 * Base of the file workers: run() is preRun, realRun, postRun; realRun loops until stopIt().
 * miStatus is 2 while running and 7 once finished.
 */
public abstract class FileThread extends Thread {
	protected Context mContext;
	protected Handler mHandler;
	protected PowerManager.WakeLock mWakeLock;
	protected int miStatus = 0;
	/**
	 * volatile, so a stopIt() from another thread is seen by the running loop.
	 */
	private volatile boolean mStop = false;

	public FileThread(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// A partial wake lock tagged with the subclass name; this class never acquires or releases
		// it.
		mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
	}

	public void preRun() {
		miStatus = 2;
	}

	protected void realRun() {
	}

	public void postRun() {
		miStatus = 7;
	}

	@Override
	public void run() {
		// postRun runs only if realRun returns normally. An exception skips it and leaves miStatus
		// at 2.
		preRun();
		realRun();
		postRun();
	}

	public boolean isStop() {
		return mStop;
	}

	public void stopIt() {
		mStop = true;
	}
}
