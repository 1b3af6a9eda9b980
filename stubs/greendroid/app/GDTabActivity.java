// Stand-in for GreenDroid's GDTabActivity: a tab activity with an action bar above the tabs,
// built in code.
package greendroid.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

/**
 * Unlike GreenDroid's GDTabActivity, this stub builds the tab host in code and its action bar has
 * no home button.
 */
public class GDTabActivity extends TabActivity {
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar = new ActionBar(this);
		mActionBar.setTitle(getTitle());
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				onHandleActionBarItemClick(mActionBar.getItem(position), position);
			}
		});

		TabWidget tabs = new TabWidget(this);
		tabs.setId(android.R.id.tabs);
		FrameLayout content = new FrameLayout(this);
		content.setId(android.R.id.tabcontent);
		LinearLayout tabLayout = new LinearLayout(this);
		tabLayout.setOrientation(LinearLayout.VERTICAL);
		tabLayout.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tabLayout.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		TabHost tabHost = new TabHost(this);
		tabHost.setId(android.R.id.tabhost);
		tabHost.addView(tabLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mActionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(tabHost, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	public ActionBar getGDActionBar() {
		return mActionBar;
	}

	public void addTab(String tag, int labelResId, Intent intent) {
		TabHost tabHost = getTabHost();
		// The indicator is a plain text label here, while GreenDroid inflates its own indicator
		// layout for each tab.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelResId)).setContent(intent));
	}

	public ActionBarItem addActionBarItem(ActionBarItem item) {
		return mActionBar.addItem(item);
	}

	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}
}
