// Stand-in for GreenDroid's NormalActionBarItem: an ActionBar item showing an icon.
package greendroid.widget;

import android.view.View;
import android.widget.ImageButton;

public class NormalActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView() {
		return new ImageButton(mContext);
	}

	@Override
	protected void prepareItemView() {
		ImageButton button = (ImageButton) mItemView;
		button.setImageDrawable(mDrawable);
		button.setContentDescription(mContentDescription);
	}

	@Override
	protected void onContentDescriptionChanged() {
		prepareItemView();
	}

	@Override
	protected void onDrawableChanged() {
		prepareItemView();
	}
}
