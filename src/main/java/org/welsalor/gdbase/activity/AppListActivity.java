// "Our apps" list on AppListActivityWrapper.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.AppListActivityWrapper;

/**
 * Inherits the list layout and the item-click routing from BaseGDListActivity, so the wrapper
 * receives each item click through onListItemClick.
 */
public class AppListActivity extends BaseGDListActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new AppListActivityWrapper(this);
	}
}
