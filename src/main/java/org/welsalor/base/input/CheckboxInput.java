/*
 * Keeps the checked state in mValue alongside mInitValue, so isModified tells whether the state
 * differs from the value at creation or from the applied stored default. Tapping the row toggles
 * the check box. The box's change callback updates mValue, then reports through notifyValueChange
 * and then the optional listener. Read-only mode disables both the row and the box.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import org.welsalor.base.R;

/**
 * Row with a label and a check box; a tap anywhere on the row toggles it.
 */
public class CheckboxInput extends BaseInput implements CompoundButton.OnCheckedChangeListener {
	public interface OnCheckChangedListener {
		public void onCheckChanged(boolean newValue);
	}

	private CheckBox mCheckBox;
	/**
	 * The baseline for isModified; it is reset when the stored default is applied.
	 */
	private boolean mInitValue;
	private boolean mValue;
	private OnCheckChangedListener mListener;

	public CheckboxInput(Activity activity, boolean initValue, String label, boolean paddingView) {
		super(activity, paddingView);
		mInitValue = initValue;
		mValue = initValue;
		setClickable(true);
		setBackgroundResource(R.drawable.list_item_background);

		RelativeLayout content = new RelativeLayout(activity);
		content.addView(createLabelViewInRelativeLayout(activity, label));
		mCheckBox = new CheckBox(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = mInputPadding;
		mCheckBox.setChecked(initValue);
		mCheckBox.setOnCheckedChangeListener(this);
		content.addView(mCheckBox, lp);
		addMain(activity, content);
		addLine(activity);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle goes through onCheckedChanged, so taps on the row and taps on the box
				// notify in the same way.
				mCheckBox.toggle();
			}
		});
	}

	public void setListener(OnCheckChangedListener listener) {
		mListener = listener;
	}

	public boolean getValue() {
		return mValue;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A value set from the stored default is already in mValue, so it notifies nobody.
		if (isChecked == mValue) {
			return;
		}
		mValue = isChecked;
		// A boolean that changed must have held the opposite value before.
		notifyValueChange(!isChecked, isChecked);
		if (mListener != null) {
			mListener.onCheckChanged(isChecked);
		}
	}

	@Override
	protected void onDefaultValueSet() {
		// The stored default replaces the initial value and does not count as a change.
		mInitValue = mValue = getDefaultBoolean();
		// mValue is set first, so the callback this triggers sees no change and returns early.
		mCheckBox.setChecked(mValue);
	}

	@Override
	public boolean isModified() {
		return mValue != mInitValue;
	}

	@Override
	protected void onReadOnlyChagned(boolean readOnLy) {
		super.onReadOnlyChagned(readOnLy);
		// Disabling the row's click stops row taps; disabling the box stops direct taps on it.
		setClickable(!readOnLy);
		mCheckBox.setEnabled(!readOnLy);
	}
}
