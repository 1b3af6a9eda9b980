/*
 * Keeps the picked contacts as two parallel strings, names and phones, and shows the names as the
 * row's text. A tap starts the contacts screen; its answer reaches onReciveActivityResult, which
 * replaces both strings, redraws the text and reports the change in names. The strings the row was
 * built with are kept so isModified can compare against them.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.R;

/**
 * Row that picks contacts through the contacts screen. Names and phones are ';'-joined lists
 * paired by position (ActivityHelper.parseContacts); the screen answers them in "_name_" and
 * "_value_".
 */
public class ContactsInput extends BaseSelectInput {
	private Activity mActivity;
	private String mInitNames;
	private String mInitPhones;
	private String mNames;
	private String mPhones;

	public ContactsInput(Activity activity, String names, String phones, int labelId,
			boolean isLast) {
		super(activity, labelId, isLast);
		mActivity = activity;
		// The starting pair is kept apart from the current pair, so isModified can tell an edit.
		mInitNames = mNames = names;
		mInitPhones = mPhones = phones;
		updateText();
	}

	private void updateText() {
		// The names and phones are paired by position; a null or empty list shows the not_select
		// text.
		List<ActivityHelper.Contact> contacts = ActivityHelper.me().parseContacts(mNames, mPhones);
		if (contacts == null || contacts.isEmpty()) {
			setText(R.string.not_select);
			return;
		}
		StringBuilder buffer = new StringBuilder();
		for (ActivityHelper.Contact c : contacts) {
			// The separator goes only between names: for "A" and "B" the text is "A", the comma1
			// string, then "B".
			if (buffer.length() > 0) {
				buffer.append(getContext().getString(R.string.comma1));
			}
			buffer.append(c.name);
		}
		setText(buffer.toString());
	}

	@Override
	protected void showInput() {
		mActivity.startActivityForResult(new Intent(mActivity,
				ActivityHelper.me().getSelectContactsActivityClass()), REQUEST_CONTACTS);
	}

	@Override
	public void onReciveActivityResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_CONTACTS && data != null) {
			String old = mNames;
			// Both strings are replaced together, and an extra that is absent reads as null.
			mNames = data.getStringExtra(BaseConst.DATA_KEY_NAME);
			mPhones = data.getStringExtra(BaseConst.DATA_KEY_VALUE);
			updateText();
			// This is called on every contacts result, even when the names are unchanged; only the
			// names are passed, not the phones.
			notifyValueChange(old, mNames);
		}
	}

	@Override
	public boolean needReciveActivityResult() {
		return true;
	}

	public String getNames() {
		return mNames;
	}

	public String getPhones() {
		return mPhones;
	}

	@Override
	public boolean isInvalid() {
		// Only the phones decide validity: names with no phones count as invalid.
		return mPhones == null || mPhones.length() == 0;
	}

	@Override
	public boolean isModified() {
		return !equals(mInitNames, mNames) || !equals(mInitPhones, mPhones);
	}

	/**
	 * Null-safe comparison in which two nulls are equal.
	 */
	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
