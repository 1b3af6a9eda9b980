/*
 * Activity helper for the app that answers the base helper's questions with flags from FMConst,
 * supplies an FMStorageManager built on the given context, and names SettingsActivity as the
 * settings screen; enableUMeng alone returns a literal true.
 */
package org.welsalor.fm.core;

import android.content.Context;

import org.welsalor.fm.activity.SettingsActivity;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.StorageManager;

public class FMActivityHelper extends FMBaseActivityHelper {

	public static void born() {
		// Assigns both the inherited instance and instanceMyself, so me() and the base class field
		// hold the same object.
		instance = instanceMyself = new FMActivityHelper();
	}

	@Override
	protected boolean enableUMeng() {
		return true;
	}

	@Override
	public boolean enableDebug() {
		return FMConst.DEBUG;
	}

	@Override
	public String getDebugTag() {
		return FMConst.DEBUG_TAG;
	}

	@Override
	public boolean enableMzTrialMode() {
		return FMConst.ENABLE_MZ_TRIAL_MODE;
	}

	@Override
	public StorageManager createStorageManager(Context context) {
		return new FMStorageManager(context);
	}

	@Override
	public Class getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public boolean forGooglePlay() {
		return FMConst.GOOGLE_PLAY;
	}

	@Override
	public boolean forChinaMobile() {
		return FMConst.CHINA_MOBILE;
	}
}
