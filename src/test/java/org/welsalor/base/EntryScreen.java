// Test host: the app's entry screen as an app of the framework declares it (a wrapper host whose
// isEntryPoint() is true); the file manager's own launcher is not in the tree.
package org.welsalor.base;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.gdbase.activity.BaseGDActivity;

public class EntryScreen extends BaseGDActivity {
	@Override
	public boolean isEntryPoint() {
		return true;
	}

	public ActivityWrapper wrapper() {
		return mWrapper;
	}
}
