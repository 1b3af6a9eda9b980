package org.welsalor.base.input;

import android.app.Activity;

import org.welsalor.base.ActivityHelper;

/**
 * Row that picks a number from 1 to a maximum; 0 or less means none picked. An optional prefix
 * text (a string id, -1 for none) goes before the number.
 */
public class NumberInput extends BaseSelectInput implements ActivityHelper.NumberListener {
	private int mMaxValue;
	private int mPrefixId;
	private int mInitValue;
	private int mValue;

	public NumberInput(Activity activity, int value, int maxValue, int labelId, int prefixId,
			boolean isLast) {
		super(activity, labelId, isLast);
		mMaxValue = maxValue;
		mPrefixId = prefixId;
		mInitValue = mValue = value;
		updateText();
	}

	private void updateText() {
		if (mValue > 0) {
			// With a prefix text "x" and the value 3, this shows "x3". A prefixId of 0 or less
			// shows only the number.
			setText((mPrefixId > 0 ? getContext().getString(mPrefixId) : "") + mValue);
		} else {
			setText(getDefaultTextRes());
		}
	}

	@Override
	protected void showInput() {
		// The picker is given mMaxValue as its upper end.
		ActivityHelper.me().showNumberPicker(getContext(), makeDialogTitle(), mMaxValue, this);
	}

	@Override
	public void onNumberSelected(int num) {
		int old = mValue;
		mValue = num;
		updateText();
		// Picking the same number again refreshes the text but notifies nobody.
		if (old != num) {
			notifyValueChange(old, num);
		}
	}

	@Override
	protected void onDefaultValueSet() {
		// Only fills an input with no number; the stored default is not counted as a change.
		if (mValue <= 0) {
			mInitValue = mValue = getDefaultInt();
			updateText();
		}
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public boolean isInvalid() {
		return mValue <= 0;
	}

	@Override
	public boolean isModified() {
		return mValue != mInitValue;
	}
}
