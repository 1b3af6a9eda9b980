// Alarm repeat editor on AlarmEditActivityWrapper.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.AlarmEditActivityWrapper;

/**
 * Only createWrapper is overridden, so the form, the submit item and the lifecycle come from
 * EditableActivity, and the wrapper does the editing.
 */
public class AlarmEditActivity extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new AlarmEditActivityWrapper(this);
	}
}
