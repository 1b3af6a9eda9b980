// Stand-in for UMeng's analytics and online settings (MobclickAgent). No UMeng service is reachable:
// nothing is recorded and no setting has an online value, so the callers' defaults apply.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return null;
	}
}
