package org.welsalor.base.input;

import android.app.Activity;

import java.util.Calendar;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.R;
import org.welsalor.base.util.DateUtil;

/**
 * Row that picks a date and/or time through ActivityHelper's date and time picker. Picker modes:
 * 0 time, 1 date, 2 date and time, 3 month, 4 year. The value is in milliseconds; 0 or less means
 * none picked yet.
 */
public class DateTimeInput extends BaseSelectInput implements ActivityHelper.onDateSelectedListener,
		ActivityHelper.onTimeSelectedListener {
	private Activity mActivity;
	private int mPickerMode;
	private long mInitValue;
	private long mValue;

	public DateTimeInput(Activity activity, int labelId, int pickerMode, long initValue,
			boolean isLast) {
		super(activity, labelId, isLast);
		mActivity = activity;
		mPickerMode = pickerMode;
		mInitValue = mValue = initValue;
		updateText();
	}

	/**
	 * A time of day only (BaseConst.DATE_PICKER_MODE_TIME), held as today at that hour and minute.
	 */
	public DateTimeInput(Activity activity, int labelId, int hour, int minute, boolean isLast) {
		super(activity, labelId, isLast);
		mActivity = activity;
		mPickerMode = BaseConst.DATE_PICKER_MODE_TIME;
		// Takes today's date from the clock. Seconds and milliseconds are cleared, so for 9 and 5
		// the value is today at 09:05:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mInitValue = mValue = c.getTimeInMillis();
		updateText();
	}

	private void updateText() {
		// 0 or less means nothing is picked yet, which matches isInvalid.
		if (mValue <= 0) {
			setText(R.string.not_select);
			return;
		}
		String text;
		switch (mPickerMode) {
		case BaseConst.DATE_PICKER_MODE_TIME:
			text = DateUtil.dateToString(mValue, "HH:mm");
			break;
		case BaseConst.DATE_PICKER_MODE_DATE:
			text = DateUtil.dateString(mValue);
			break;
		case BaseConst.DATE_PICKER_MODE_MONTH:
			text = DateUtil.dateToString(mValue, "yyyy-MM");
			break;
		case BaseConst.DATE_PICKER_MODE_YEAR:
			text = DateUtil.dateToString(mValue, "yyyy");
			break;
		// Covers mode 2 (date and time) and any other mode number.
		default:
			text = DateUtil.dateTimeString(mValue);
		}
		// Set directly: setText(String) would cut a date and time to 10 characters.
		mText.setText(text);
	}

	@Override
	protected void showInput() {
		ActivityHelper.me().showDateTimePicker(mActivity, makeDialogTitle(), getCalendar(),
				mPickerMode, this, this);
	}

	@Override
	public void onDateSelected(Calendar calendar) {
		setValue(calendar.getTimeInMillis());
	}

	@Override
	public void onTimeSelected(int hour, int minute) {
		// Keeps the date of the current value, or today's date when there is none, and replaces
		// only the time. The time is cleared to the whole minute.
		Calendar c = getCalendar();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		setValue(c.getTimeInMillis());
	}

	private void setValue(long value) {
		long old = mValue;
		mValue = value;
		updateText();
		// Picking the same value again refreshes the text but notifies nobody.
		if (old != value) {
			notifyValueChange(old, value);
		}
	}

	public long getValue() {
		return mValue;
	}

	/**
	 * The value as a Calendar; with no value yet, the current time.
	 */
	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		if (mValue > 0) {
			c.setTimeInMillis(mValue);
		}
		return c;
	}

	/**
	 * With no value yet, these return the current hour and minute.
	 */
	public int getHour() {
		return getCalendar().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return getCalendar().get(Calendar.MINUTE);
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
