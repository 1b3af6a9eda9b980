package org.welsalor.base.input;

import android.app.Activity;
import android.content.Intent;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.dao.RingtoneDao;

/**
 * Row that picks a ringtone through the ringtone screen; the value is the ringtone's row id in
 * t_ringtone, 0 or less for none.
 */
public class RingtoneInput extends BaseSelectInput {
	private Activity mActivity;
	private long mInitValue;
	private long mValue;

	public RingtoneInput(Activity activity, long ringtoneId, int labelId, boolean isLast) {
		super(activity, labelId, isLast);
		mActivity = activity;
		mInitValue = mValue = ringtoneId;
		// The title is looked up only for an id above 0; otherwise the row shows
		// R.string.not_select.
		updateText(ringtoneId > 0 ? RingtoneDao.me().getTitleById(ringtoneId) : null);
	}

	private void updateText(String title) {
		if (title != null) {
			setText(title);
		} else {
			setText(R.string.not_select);
		}
	}

	@Override
	protected void showInput() {
		mActivity.startActivityForResult(new Intent(mActivity,
				ActivityHelper.me().getSelectRingtoneActivityClass()), REQUEST_RINGTONE);
	}

	@Override
	public void onReciveActivityResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_RINGTONE && data != null) {
			long old = mValue;
			// A result without an id gives -1, which isInvalid treats as no ringtone.
			mValue = data.getLongExtra("_id_", -1);
			// The title comes with the result, so no database lookup is needed here.
			updateText(data.getStringExtra("_title_"));
			notifyValueChange(old, mValue);
		}
	}

	@Override
	public boolean needReciveActivityResult() {
		return true;
	}

	@Override
	protected void onDefaultValueSet() {
		// Only fills an input with no ringtone; the stored default is not counted as a change.
		if (mValue <= 0) {
			// The default may itself be 0 or less; the row then shows R.string.not_select and
			// stays invalid.
			mInitValue = mValue = getDefaultLong();
			updateText(mValue > 0 ? RingtoneDao.me().getTitleById(mValue) : null);
		}
	}

	public long getValue() {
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
