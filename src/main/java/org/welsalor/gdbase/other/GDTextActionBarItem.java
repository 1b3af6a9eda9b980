// Action bar item shown as a Button whose text is the item's content description.
package org.welsalor.gdbase.other;

import android.view.View;
import android.widget.Button;

import greendroid.widget.ActionBarItem;

public class GDTextActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView() {
		Button button = new Button(mContext);
		button.setText(mContentDescription);
		return button;
	}

	@Override
	protected void onContentDescriptionChanged() {
		super.onContentDescriptionChanged();
		// mItemView stays null until createItemView runs. A description set before then is applied
		// there instead.
		if (mItemView != null)
			((Button) mItemView).setText(mContentDescription);
	}
}
