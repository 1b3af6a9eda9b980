// Stand-in for GreenDroid's GDActivity: an activity with an action bar above a content frame,
// built in code.
package greendroid.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

/**
 * Unlike GreenDroid's GDActivity, this stub builds the bar and content frame in code and gives the
 * bar no home button.
 */
public class GDActivity extends Activity {
	private ActionBar mActionBar;
	private FrameLayout mContentView;

	private void ensureLayout() {
		if (mActionBar != null) {
			return;
		}
		mActionBar = new ActionBar(this);
		mActionBar.setTitle(getTitle());
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				onHandleActionBarItemClick(mActionBar.getItem(position), position);
			}
		});
		mContentView = new FrameLayout(this);
		int layout = createLayout();
		if (layout != 0) {
			getLayoutInflater().inflate(layout, mContentView);
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mActionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/**
	 * Returns 0 here, which ensureLayout reads as no content layout to inflate; GreenDroid's
	 * default returns its own normal content layout.
	 */
	public int createLayout() {
		return 0;
	}

	public ActionBar getGDActionBar() {
		ensureLayout();
		return mActionBar;
	}

	public FrameLayout getContentView() {
		ensureLayout();
		return mContentView;
	}

	public void setActionBarContentView(int layoutResID) {
		ensureLayout();
		mContentView.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContentView);
	}

	public void setActionBarContentView(View view) {
		ensureLayout();
		mContentView.removeAllViews();
		mContentView.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ActionBarItem addActionBarItem(ActionBarItem item) {
		return getGDActionBar().addItem(item);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type type) {
		return getGDActionBar().addItem(type);
	}

	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		ensureLayout();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}
}
