// App picker: the launchable apps; returns the chosen one's _pkg_ and _name_.
package org.welsalor.gdbase.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists launcher activities by their labels, and on a tap returns that activity's package name as
 * _pkg_ and its label as _name_ with RESULT_OK, then finishes.
 */
public class SelectAppActivity extends BaseGDListActivity {
	/**
	 * Runs parallel to mNames: index i of both lists describes the same activity, so a list
	 * position reads from either.
	 */
	private List<ResolveInfo> mApps;
	private List<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		mApps = pm.queryIntentActivities(main, 0);
		// Labels are added in query order, which keeps mNames aligned with mApps.
		for (ResolveInfo info : mApps)
			mNames.add(info.loadLabel(pm).toString());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("_pkg_", mApps.get(position).activityInfo.packageName);
		data.putExtra("_name_", mNames.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
