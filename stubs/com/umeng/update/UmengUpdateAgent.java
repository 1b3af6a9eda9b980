// Stand-in for UMeng's update service (UmengUpdateAgent). No update server is reachable: update()
// tells the listener, on the main looper, that the check timed out (status 3, no response).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sUpdateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sUpdateListener != null) {
					sUpdateListener.onUpdateReturned(3, null);
				}
			}
		});
	}

	/**
	 * Empty here; UMeng shows a dialog offering the update.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
