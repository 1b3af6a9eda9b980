/*
 * Shows the base settings screen as the only tab of a tab activity and hides the tab strip, so no
 * tabs are visible.
 */
package org.welsalor.gdbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.welsalor.base.activity.BaseSettingsActivity;
import org.welsalor.gdbase.R;

public class SettingsActivity extends BaseGDTabActivity {
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		addTab("Main", R.string.setting, new Intent(this, BaseSettingsActivity.class));

		getTabWidget().setVisibility(View.GONE);
	}
	
	/**
	 * Returning false turns off the base class's tab refresh for this single, fixed tab.
	 */
	protected boolean enableTabUpdate() {
		return false;
	}
}
