/*
 * Builds a clickable settings row with a label on the left and an on/off image on the right.
 * Clicking anywhere on the row flips the value between 1 and 0, redraws the image through
 * updateSwitch and reports the old and new values through notifyValueChange. isModified compares
 * the current value with the one given at construction.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.welsalor.base.R;

/**
 * On/off switch row; the value is 1 for on and 0 for off.
 */
public class ToggleInput extends BaseInput {
	private ImageView mSwitch;
	private int mInitValue;
	private int mValue;

	public ToggleInput(Activity activity, int defValue, int labelId, boolean isLast) {
		super(activity, isLast);
		// Any non-zero default becomes 1 (e.g. 5 gives 1), so mValue only ever holds 0 or 1, which
		// the flip in onClick and the comparison in isModified rely on.
		mInitValue = mValue = defValue != 0 ? 1 : 0;
		setClickable(true);
		setBackgroundResource(R.drawable.list_item_background);

		RelativeLayout content = new RelativeLayout(activity);
		content.addView(createLabelViewInRelativeLayoutCenterVertical(activity, labelId));
		mSwitch = new ImageView(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = mInputPadding;
		content.addView(mSwitch, lp);
		updateSwitch();
		addMain(activity, content);
		addLine(activity);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int old = mValue;
				// 1 - mValue swaps 1 and 0, valid only because the value is kept to those two.
				mValue = 1 - mValue;
				updateSwitch();
				notifyValueChange(old, mValue);
			}
		});
	}

	private void updateSwitch() {
		mSwitch.setImageResource(mValue == 1 ? R.drawable.btn_on : R.drawable.btn_off);
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public boolean isModified() {
		return mValue != mInitValue;
	}

	@Override
	protected void onReadOnlyChagned(boolean readOnLy) {
		super.onReadOnlyChagned(readOnLy);
		// Turning off clickability stops the row's click listener from firing, so a read-only row
		// cannot be toggled.
		setClickable(!readOnLy);
	}
}
