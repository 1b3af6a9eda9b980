/*
 * Adds a text button to the action bar, labelled with the wrapper's submit text, and passes action
 * bar clicks to the wrapper.
 */
package org.welsalor.gdbase.activity;

import android.os.Bundle;

import greendroid.widget.ActionBarItem;

import org.welsalor.base.activity.SubmitableActivityWrapper;
import org.welsalor.gdbase.other.GDTextActionBarItem;

public class SubmitableActivity extends InputableActivity {
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The cast needs mWrapper to be a SubmitableActivityWrapper by the time super.onCreate
		// returns.
		addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
			.setContentDescription(((SubmitableActivityWrapper)mWrapper).getSubmitText()));
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only the position is passed on, and returning true marks the click as handled.
		mWrapper.onActionBarItemClicked(position);

		return true;
	}
}
