// ActivityWrapper of list screens: the host's ListView gets the framework's divider.
package org.welsalor.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import org.welsalor.base.ActivityHelper;

public class ListActivityWrapper extends ActivityWrapper {
	public ListActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host may have no ListView; the divider is set only when one is found.
		ListView list = getListView();
		if (list != null)
			ActivityHelper.me().setListViewDivider(list);
	}

	/**
	 * For the host's Activity.onPrepareDialog; subclasses override onPrepareDialog (protected).
	 */
	public void prepareDialog(int id, Dialog dialog) {
		onPrepareDialog(id, dialog);
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}
}
