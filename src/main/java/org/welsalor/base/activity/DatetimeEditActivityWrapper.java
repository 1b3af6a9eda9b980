/*
 * Edits one named time entry, made of a name, a day choice, an hour and a minute, and loads it
 * through DatetimeDao. The parent's onCreate reads the record id from the intent first. onCreate
 * then fills the inputs from the stored row, or from the current time when no row is found. On
 * submit, only the name is checked before the row is saved.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.R;
import org.welsalor.base.dao.DatetimeDao;
import org.welsalor.base.input.ArraySingleSelectInput;
import org.welsalor.base.input.DateTimeInput;
import org.welsalor.base.input.EditInput;

public class DatetimeEditActivityWrapper extends EditableActivityWrapper {
	private EditInput mNameInput;
	private DateTimeInput mTimeInput;
	private ArraySingleSelectInput mDayTypeInput;

	public DatetimeEditActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: the parent's onCreate sets mId from the intent, and the lookup below
		// depends on it.
		super.onCreate(savedInstanceState);

		// Defaults for a new entry: the current hour and minute, no name and day choice 0; they
		// are kept when no row matches mId, such as mId -1.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		String name = null;
		int dayType = 0;
		Cursor cursor = DatetimeDao.me().getById(mId);
		if (cursor != null && cursor.moveToNext()) {
			name = cursor.getString(BaseConst.INDEX_DT_NAME);
			hour = cursor.getInt(BaseConst.INDEX_DT_HOUR);
			minute = cursor.getInt(BaseConst.INDEX_DT_MINUTE);
			dayType = cursor.getInt(BaseConst.INDEX_DT_DAY);
		}
		if (cursor != null) {
			cursor.close();
		}

		mNameInput = createEditInput(R.string.name, name);
		mDayTypeInput = createArraySingleSelectInput(dayType, R.string.which_day, R.array.date_day_labels,
		        false);
		mTimeInput = createDateTimeInput(R.string.time, hour, minute, true);
		// mId is above zero only when an existing row was requested, so the keyboard opens only
		// for new entries.
		if (mId <= 0) {
			mNameInput.showIME();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sets the title directly here instead of overriding getTitleForEdit/getTitleForNew, which
		// still return -1 in the parent, so the parent sets no title.
		setTitle(mId > 0 ? R.string.mod_datetime : R.string.new_datetime);
	}

	@Override
	protected int validateInput() {
		if (mNameInput.isInvalid()) {
			return R.string.please_input_name;
		}
		return -1;
	}

	@Override
	protected void onSave() {
		DatetimeDao.me().save(mId, mNameInput.getValue(), mDayTypeInput.getValue(), mTimeInput.getHour(),
		        mTimeInput.getMinute());
		// handleSave in the parent also calls checkAutoBackup after onSave returns.
		ActivityHelper.me().checkAutoBackup(getApplicationContext());
	}
}
