// About screen (layout about) on AboutActivityWrapper; "our apps" opens AppListActivity.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.AboutActivityWrapper;
import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.gdbase.R;

/**
 * The wrapper supplies the about behaviour, and this host only names the layout and the class the
 * wrapper starts for its app list.
 */
public class AboutActivity extends BaseGDActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		// An anonymous subclass fills in getAppListActivity, so the wrapper's link stays within
		// this package's screens.
		return new AboutActivityWrapper(this) {
			@Override
			protected Class<?> getAppListActivity() {
				return AppListActivity.class;
			}
		};
	}

	@Override
	public int createLayout() {
		return R.layout.about;
	}
}
