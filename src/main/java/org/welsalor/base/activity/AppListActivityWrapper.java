/*
 * Shows an app list from AppListAdapter. Tapping a row opens that package's store details through
 * a market URI, or through a web store page when no installed app can handle that URI.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.adapter.AppInfo;
import org.welsalor.base.adapter.AppListAdapter;

public class AppListActivityWrapper extends ListActivityWrapper
{

	public AppListActivityWrapper(Activity activity)
	{
		super(activity);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		refresh();
	}

	/**
	 * The adapter set in refresh must hold AppInfo items, because the cast here depends on it.
	 */
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		AppInfo info = (AppInfo) mAdapter.getItem(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + info.packageName));
		// Checked first because starting an intent that no activity can handle throws
		// ActivityNotFoundException.
		if (ActivityHelper.me().canHandleIntent(intent))
		{
			startActivity(intent);
		}
		else
		{
			// No market app installed: fall back to the web store page
			String surl = "http://www.appchina.com/app/" + info.packageName + "/";
			Uri uri = Uri.parse(surl);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Called from onCreate after the base setup, so mAdapter is set before any row click reads it.
	 */
	private void refresh()
	{
		mAdapter = new AppListAdapter(getActivity());
		setListAdapter(mAdapter);
	}

	private AppListAdapter mAdapter;
}
