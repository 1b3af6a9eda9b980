/*
 * Application start-up for an Application that also implements ApplicationHandler. born() runs
 * first, then Config is initialised. firstTimeInit runs only while Config is unmarked, setting the
 * first-start flag before and the initialized mark after.
 */
package org.welsalor.base;

import android.app.Application;
import android.util.Log;

public class BaseApplicationWrapper {
	private Application mApp;

	public BaseApplicationWrapper(Application app) {
		mApp = app;
	}

	public void onCreate() {
		((ApplicationHandler) mApp).born();
		Log.d(ActivityHelper.me().getDebugTag(), "Finsish born all");
		Config.me().init(mApp.getApplicationContext());
		Log.d(ActivityHelper.me().getDebugTag(), "Finsish init config");

		if (!Config.me().isInitialized()) {
			Config.me().setAppFirstTimeStart(true);
			((ApplicationHandler) mApp).firstTimeInit();
			Log.d(ActivityHelper.me().getDebugTag(), "Finsish first time init");
			Config.me().setInitialized(true);
		} else {
			Config.me().setAppFirstTimeStart(false);
		}
	}

}
