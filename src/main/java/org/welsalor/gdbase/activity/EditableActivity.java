// GreenDroid host of an editor: input form plus the submit item.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.EditableActivityWrapper;

public class EditableActivity extends SubmitableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		// The default editor wrapper; each editor screen replaces it with its own.
		return new EditableActivityWrapper(this);
	}
}
