/*
 * Storage list seeded with the left and right window root directories from FMBaseConfig, and given
 * both again after the base class handles a root directory change.
 */
package org.welsalor.fm.core;

import android.content.Context;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.StorageManager;

public class FMStorageManager extends StorageManager {
	protected FMStorageManager(Context context) {
		super(context);
		addStorage(FMBaseConfig.me().getLeftWindowRootDir());
		addStorage(FMBaseConfig.me().getRightWindowRootDir());
	}

	@Override
	public void onRootDirChanged() {
		super.onRootDirChanged();
		addStorage(FMBaseConfig.me().getLeftWindowRootDir());
		addStorage(FMBaseConfig.me().getRightWindowRootDir());
	}
}
