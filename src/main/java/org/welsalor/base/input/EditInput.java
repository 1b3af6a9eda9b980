package org.welsalor.base.input;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Form row with a label and a text field; the value is the typed text, and it counts as modified
 * while it differs from the text the row was built with.
 */
public class EditInput extends BaseInput implements TextWatcher {
	private Activity mActivity;
	protected LinearLayout mRow;
	protected EditText mEditText;
	private String mInitValue;
	private String mValue;

	public EditInput(Activity activity, String title, String initValue, boolean singleLine,
			boolean isLast) {
		super(activity, isLast);
		mActivity = activity;
		// No value counts as empty text, so typing nothing and going back is not a change.
		mInitValue = initValue == null ? "" : initValue;
		mValue = mInitValue;

		// One line: label and field side by side; several lines: the field under the label.
		mRow = new LinearLayout(activity);
		mRow.setOrientation(singleLine ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		mRow.setGravity(singleLine ? Gravity.CENTER_VERTICAL : Gravity.NO_GRAVITY);
		TextView label = createLabelViewInLinearLayout(activity, title);
		mRow.addView(label);

		mEditText = new EditText(activity);
		mEditText.setSingleLine(singleLine);
		if (!singleLine) {
			mEditText.setMinLines(3);
			mEditText.setGravity(Gravity.TOP);
		}
		mEditText.setText(mInitValue);
		// Added after the first text, so building the row notifies nobody.
		mEditText.addTextChangedListener(this);
		// One line: the field takes the width left beside the label (weight 1). Several lines: the
		// field takes the full width.
		LinearLayout.LayoutParams lp = singleLine
				? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
				: new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setInputMargin(lp);
		mRow.addView(mEditText, lp);

		addMain(activity, mRow);
		addLine(activity);
	}

	/**
	 * Reads the field itself, so the result always matches what is on screen.
	 */
	public String getValue() {
		return mEditText.getText().toString();
	}

	/**
	 * This goes through the text watcher, so a different text notifies listeners.
	 */
	public void setValue(String value) {
		mEditText.setText(value);
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
		// Keeps the cursor at the end of the text after the type change.
		mEditText.setSelection(mEditText.length());
	}

	/**
	 * Focuses the field and asks for the soft keyboard when the window shows.
	 */
	public void showIME() {
		mEditText.requestFocus();
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void disable() {
		mEditText.setEnabled(false);
	}

	@Override
	public boolean isInvalid() {
		// Text made only of spaces counts as empty.
		return getValue().trim().length() == 0;
	}

	@Override
	public boolean isModified() {
		// mInitValue is never null, because the constructor turns null into "".
		return !mInitValue.equals(getValue());
	}

	@Override
	protected void onReadOnlyChagned(boolean readOnLy) {
		super.onReadOnlyChagned(readOnLy);
		mEditText.setEnabled(!readOnLy);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String old = mValue;
		mValue = s.toString();
		// mValue is never null: it starts as mInitValue, and Editable.toString does not return
		// null.
		if (!old.equals(mValue)) {
			notifyValueChange(old, mValue);
		}
	}
}
