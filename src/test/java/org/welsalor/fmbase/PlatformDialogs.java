package org.welsalor.fmbase;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog skips what the platform does for a managed dialog (onCreate of the
 * dialog before onPrepareDialog, onCreateDialog(id, args), onPrepareDialog on every show): this
 * shadow runs Activity's own showDialog instead.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {
	/**
	 * The activity this shadow stands for. Calls go through it to reach the platform code.
	 */
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// @Direct calls Activity's own showDialog rather than this shadow's. Without it the call
		// would come back into this method and never end.
		return reflector(ActivityDirect.class, real).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityDirect {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
