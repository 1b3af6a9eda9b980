/*
 * Edits the repeat and end rules of one alarm. onCreate reads the start time from the intent and,
 * for an existing id, the saved rule from AlarmDao. It then builds the inputs, and onChanged
 * re-applies field visibility and the text summary whenever a value changes. validateInput checks
 * only the fields that apply to the chosen types. handleSave writes the rule through onSave,
 * returns the id and summary to the caller, and finishes.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;

import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.dao.AlarmDao;
import org.welsalor.base.input.ArraySingleSelectInput;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.DateTimeInput;
import org.welsalor.base.input.LabelValueInput;
import org.welsalor.base.input.NumberInput;
import org.welsalor.base.input.WeekInput;
import org.welsalor.base.other.AlarmInfo;
import org.welsalor.base.util.DateUtil;

public class AlarmEditActivityWrapper extends EditableActivityWrapper implements
        BaseInput.OnValueChangedListener
{
	private ArraySingleSelectInput mRepeatTypeInput;
	private WeekInput mRepeatTimeInput;
	private LabelValueInput mSummaryInput;
	private ArraySingleSelectInput mEndTypeInput;
	private DateTimeInput mEndTimeInput;
	/**
	 * Comes from the "_date_" extra, defaulting to now, and is never edited here. It is shown as
	 * the start label, drives the month and year summary text, and is saved as the start time.
	 */
	private long mCurrentStartDateTime;
	private NumberInput mEndTimesInput;
	private ArraySingleSelectInput mMonthTypeInput;

	public AlarmEditActivityWrapper(Activity activity)
	{
		super(activity);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Defaults for a new alarm or a missing row: type 0, end count 1, end date now, no
		// weekdays.
		int repeatType = 0;
		int monthType = 0;
		int endType = 0;
		int endTimes = 1;
		long endDate = System.currentTimeMillis();
		String weeks = null;

		Intent intent = getIntent();
		if (intent != null)
		{
			mCurrentStartDateTime = intent.getLongExtra("_date_", System.currentTimeMillis());
			// Only a positive id loads a stored row; an empty cursor leaves the defaults in place.
			if (mId > 0)
			{
				Cursor c = AlarmDao.me().getById(mId);
				if (c != null && c.moveToNext())
				{
					repeatType = c.getInt(BaseConst.INDEX_ALARM_REPEAT_TYPE);
					weeks = c.getString(BaseConst.INDEX_ALARM_WEEKS);
					endType = c.getInt(BaseConst.INDEX_ALARM_END_DATE_TYPE);
					endTimes = c.getInt(BaseConst.INDEX_ALARM_END_COUNT);
					endDate = c.getLong(BaseConst.INDEX_ALARM_END_DATE);
					monthType = c.getInt(BaseConst.INDEX_ALARM_MONTH_TYPE);
				}
				// The cursor is closed whether or not a row was read.
				if (c != null)
					c.close();
			}
		}

		mRepeatTypeInput = createArraySingleSelectInput(repeatType, R.string.repeat,
		        R.array.repeat_type_labels);
		mRepeatTimeInput = createWeekInput(weeks, false);
		mMonthTypeInput = createArraySingleSelectInput(monthType, R.string.repeat_time_label,
		        R.array.repeat_time_labels);
		createLabelValueInput(true, R.string.start_date_label,
		        DateUtil.dateString(mCurrentStartDateTime), false);
		mEndTypeInput = createArraySingleSelectInput(endType, R.string.end_time,
		        R.array.end_type_labels);

		mEndTimesInput = createNumberInput(endTimes, 30, R.string.happen_times);
		mEndTimeInput = createDateTimeInput(R.string.end_date_label, BaseConst.DATE_PICKER_MODE_DATE, endDate);
		// The summary is built last because buildSummary reads every other input; creating it
		// earlier would read null fields.
		mSummaryInput = createLabelValueInput(false, R.string.summary_label, buildSummary(), true);

		// Sets the initial visibility to match the loaded values.
		onRepeatTypeChanged();
		onEndTypeChanged();

		// Only the display is hidden; the summary is still built for the result intent and saved
		// with the alarm.
		if (Config.me().isEnLanguage())
		{
			mSummaryInput.hide();
		}
	}

	/**
	 * Runs all three refreshes for any change, whichever input fired.
	 */
	public void onChanged(BaseInput input, Object oldValue, Object newValue)
	{
		onRepeatTypeChanged();
		onEndTypeChanged();
		updateSummary();
	}

	private void onRepeatTypeChanged()
	{
		// BaseConst.REPEAT_WEEK = weekly, BaseConst.REPEAT_MONTH = monthly
		mRepeatTimeInput.setVisible(mRepeatTypeInput.getValue() == BaseConst.REPEAT_WEEK);
		mMonthTypeInput.setVisible(mRepeatTypeInput.getValue() == BaseConst.REPEAT_MONTH);
	}

	@Override
	public int getSubmitText()
	{
		return R.string.ok;
	}

	private void onEndTypeChanged()
	{
		// BaseConst.END_DATE = ends at a date, BaseConst.END_COUNT = ends after a number of times
		mEndTimeInput.setVisible(mEndTypeInput.getValue() == BaseConst.END_DATE);
		mEndTimesInput.setVisible(mEndTypeInput.getValue() == BaseConst.END_COUNT);
	}

	/**
	 * Returns a string resource id for the first problem found, or the parent's result.
	 */
	protected int validateInput()
	{
		// A repeat type of BaseConst.REPEAT_WEEK needs at least one weekday and an end type of
		// BaseConst.END_DATE needs a valid end date; hidden fields are not checked.
		if (mRepeatTypeInput.getValue() == BaseConst.REPEAT_WEEK)
		{
			if (mRepeatTimeInput.isInvalid())
				return R.string.require_week;
		}
		if (mEndTypeInput.getValue() == BaseConst.END_DATE)
		{
			if (mEndTimeInput.isInvalid())
				return R.string.require_end_date;
		}
		return super.validateInput();
	}

	private String buildSummary()
	{
		StringBuffer buffer = new StringBuffer();

		// Stays -1 for the fixed weekday patterns and for any value no case matches, so no unit
		// text is added.
		int unitRes = -1;
		switch (mRepeatTypeInput.getValue())
		{
			case BaseConst.REPEAT_DAY:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_day;
				break;
			case BaseConst.REPEAT_WEEK:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_week;
				break;
			case BaseConst.REPEAT_WOKR_DAY:
				buffer.append(getText(R.string.every_work_days));
				break;
			case BaseConst.REPEAT_WEEK_135:
				buffer.append(getText(R.string.week_135));
				break;
			case BaseConst.REPEAT_WEEK_24:
				buffer.append(getText(R.string.week_24));
				break;
			case BaseConst.REPEAT_MONTH:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_month;
				break;
			case BaseConst.REPEAT_YEAR:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_year;
				break;
		}
		// Only day, week, month and year repeats set a unit; the fixed patterns
		// BaseConst.REPEAT_WOKR_DAY to BaseConst.REPEAT_WEEK_24 add no unit text.
		if (unitRes > 0)
		{
			if (mRepeatTypeInput.getValue() == BaseConst.REPEAT_MONTH)
			{
				buffer.append(getString(R.string.ge));
			}
			buffer.append(getText(unitRes));
		}

		if (mRepeatTypeInput.getValue() == BaseConst.REPEAT_WEEK)
		{
			buffer.append(getString(R.string.de)).append(mRepeatTimeInput.getValueLabels());
		}

		// Example: start on the 15th with MONTH_DAY appends every, ge, repeat_month, then at_di,
		// 15, repeat_day.
		if (mRepeatTypeInput.getValue() == BaseConst.REPEAT_MONTH)
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mCurrentStartDateTime);
			if (mMonthTypeInput.getValue() == BaseConst.MONTH_DAY)
			{
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				buffer.append(getString(R.string.at_di)).append(dayOfMonth).append(getString(R.string.repeat_day));
			}
			if (mMonthTypeInput.getValue() == BaseConst.MONTH_WEEK)
			{
				// WEEK_OF_MONTH depends on the default locale's first day of the week. Example:
				// the third Tuesday appends at_di, 3, ge, xingqi, de, week2. Monday to Saturday
				// map to week1 to week6 and Sunday to week7.
				int weekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				int weekRes;
				switch (dayOfWeek)
				{
					case Calendar.SUNDAY:
						weekRes = R.string.week7;
						break;
					case Calendar.MONDAY:
						weekRes = R.string.week1;
						break;
					case Calendar.TUESDAY:
						weekRes = R.string.week2;
						break;
					case Calendar.WEDNESDAY:
						weekRes = R.string.week3;
						break;
					case Calendar.THURSDAY:
						weekRes = R.string.week4;
						break;
					case Calendar.FRIDAY:
						weekRes = R.string.week5;
						break;
					case Calendar.SATURDAY:
						weekRes = R.string.week6;
						break;
					// Calendar.DAY_OF_WEEK is always 1 to 7, so this branch is not reached.
					default:
						weekRes = -1;
				}
				buffer.append(getString(R.string.at_di)).append(weekOfMonth).append(getString(R.string.ge))
						.append(getString(R.string.xingqi)).append(getString(R.string.de))
						.append(getString(weekRes));
			}
		}

		if (mRepeatTypeInput.getValue() == BaseConst.REPEAT_YEAR)
		{
			String date = DateUtil.dateString(mCurrentStartDateTime);
			buffer.append(getString(R.string.end_at)).append(date);
		}

		switch (mEndTypeInput.getValue())
		{
			case BaseConst.END_COUNT:
				buffer.append(getString(R.string.douhao)).append(mEndTimesInput.getValue())
				        .append(getString(R.string.ci));
				break;
			case BaseConst.END_DATE:
				buffer.append(getString(R.string.douhao)).append(getString(R.string.untill));
				// An invalid end date leaves the "until" text with no date after it.
				if (!mEndTimeInput.isInvalid())
				{
					String dateToString = DateUtil.dateString(mEndTimeInput.getValue());
					buffer.append(dateToString);
				}
				break;
		}
		return buffer.toString();
	}

	private void updateSummary()
	{
		mSummaryInput.setText(buildSummary());
	}

	/**
	 * onSave runs first so mId holds the id returned by the save, which for a new alarm is the new
	 * row's id, before it goes into the result.
	 */
	protected void handleSave()
	{
		onSave();
		Intent data = new Intent();
		data.putExtra("_id_", mId);
		data.putExtra("_summary_", buildSummary());
		getActivity().setResult(Activity.RESULT_OK, data);
		finish();
	}

	protected void onSave()
	{
		// All fields are saved whatever their visibility. For example, weekdays and the end date
		// are stored even when the repeat or end type does not use them, and repeatCount is always
		// 1.
		AlarmInfo info = new AlarmInfo();
		info.id = mId;
		info.repeatType = mRepeatTypeInput.getValue();
		info.weeks = mRepeatTimeInput.getValue();
		info.startDateTime = mCurrentStartDateTime;
		info.endDateType = mEndTypeInput.getValue();
		info.endCount = mEndTimesInput.getValue();
		info.repeatCount = 1;
		info.endDate = mEndTimeInput.getCalendar().getTimeInMillis();
		info.summary = buildSummary();
		info.monthType = mMonthTypeInput.getValue();

		mId = AlarmDao.me().save(info);
	}
}
