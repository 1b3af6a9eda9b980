/*
 * Base activity helper with its own static instance behind me(), which stays null until a subclass
 * assigns it.
 */
package org.welsalor.fmbase;

import android.content.Context;

import org.welsalor.gdbase.core.GDBaseActivityHelper;

public abstract class FMBaseActivityHelper extends GDBaseActivityHelper {
	public static FMBaseActivityHelper me() {
		return instanceMyself;
	}

	public abstract StorageManager createStorageManager(Context context);

	protected static FMBaseActivityHelper instanceMyself;

	public abstract Class getSettingsActivityClass();
}
