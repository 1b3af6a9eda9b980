// Stand-in for GreenDroid's ActionBarItem: an item of the ActionBar; subclasses make its view.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ActionBarItem {

	/**
	 * Only two types here; GreenDroid's Type has many more, such as Refresh and Search.
	 */
	public enum Type {
		Add, Edit
	}

	protected Context mContext;
	protected ActionBar mActionBar;
	protected CharSequence mContentDescription;
	protected Drawable mDrawable;
	protected View mItemView;

	protected void setActionBar(ActionBar actionBar) {
		mActionBar = actionBar;
		mContext = actionBar.getContext();
	}

	public ActionBarItem setContentDescription(int resId) {
		return setContentDescription(mContext.getString(resId));
	}

	public ActionBarItem setContentDescription(CharSequence contentDescription) {
		mContentDescription = contentDescription;
		if (mItemView != null) {
			onContentDescriptionChanged();
		}
		return this;
	}

	public CharSequence getContentDescription() {
		return mContentDescription;
	}

	public ActionBarItem setDrawable(int resId) {
		return setDrawable(mContext.getDrawable(resId));
	}

	public ActionBarItem setDrawable(Drawable drawable) {
		mDrawable = drawable;
		if (mItemView != null) {
			onDrawableChanged();
		}
		return this;
	}

	public View getItemView() {
		if (mItemView == null) {
			mItemView = createItemView();
			prepareItemView();
		}
		return mItemView;
	}

	protected abstract View createItemView();

	protected void prepareItemView() {
	}

	protected void onContentDescriptionChanged() {
	}

	protected void onDrawableChanged() {
	}
}
