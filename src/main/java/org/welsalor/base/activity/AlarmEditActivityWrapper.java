package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;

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

/**
 * Edit screen for an alarm's repeat and end rules; any input change refreshes field visibility and
 * the summary text.
 */
public class AlarmEditActivityWrapper extends EditableActivityWrapper implements
        BaseInput.OnValueChangedListener
{
	private ArraySingleSelectInput mRepeatTypeInput;
	private WeekInput mRepeatTimeInput;
	private LabelValueInput mSummaryInput;
	private ArraySingleSelectInput mEndTypeInput;
	private DateTimeInput mEndTimeInput;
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

		int repeatType = 0;
		int monthType = 0;
		int endType = 0;
		int endTimes = 1;
		long endDate = System.currentTimeMillis();
		String weeks = null;

		Intent intent = getIntent();
		if (intent != null)
		{
			// The start time comes only from the intent ("_date_", else now) and is never read
			// from the stored row, so editing keeps the caller's start time.
			mCurrentStartDateTime = intent.getLongExtra("_date_", System.currentTimeMillis());
			if (mId > 0)
			{
				Cursor c = AlarmDao.me().getById(mId);
				// Only the first row is read; if there is no row, the defaults above apply (no
				// repeat type, end type 0, one time, ending now).
				if (c != null && c.moveToNext())
				{
					// The column positions must match the AlarmDao query layout.
					repeatType = c.getInt(4);
					weeks = c.getString(9);
					endType = c.getInt(3);
					endTimes = c.getInt(6);
					endDate = c.getLong(2);
					monthType = c.getInt(10);
				}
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

		// The times count input is created with 30, presumably its upper bound.
		mEndTimesInput = createNumberInput(endTimes, 30, R.string.happen_times);
		mEndTimeInput = createDateTimeInput(R.string.end_date_label, 1, endDate);
		mSummaryInput = createLabelValueInput(false, R.string.summary_label, buildSummary(), true);

		// Run once after all inputs exist so that the first display matches the loaded values;
		// both methods use fields set above.
		onRepeatTypeChanged();
		onEndTypeChanged();

		if (Config.me().isEnLanguage())
		{
			mSummaryInput.hide();
		}
	}

	public void onChanged(BaseInput input, Object oldValue, Object newValue)
	{
		onRepeatTypeChanged();
		onEndTypeChanged();
		updateSummary();
	}

	private void onRepeatTypeChanged()
	{
		// 4 = weekly, 5 = monthly
		mRepeatTimeInput.setVisible(mRepeatTypeInput.getValue() == 4);
		mMonthTypeInput.setVisible(mRepeatTypeInput.getValue() == 5);
	}

	@Override
	public int getSubmitText()
	{
		return R.string.ok;
	}

	private void onEndTypeChanged()
	{
		// 2 = ends at a date, 1 = ends after a number of times
		mEndTimeInput.setVisible(mEndTypeInput.getValue() == 2);
		mEndTimesInput.setVisible(mEndTypeInput.getValue() == 1);
	}

	protected int validateInput()
	{
		// A repeat type of 4 needs at least one weekday and an end type of 2 needs a valid end
		// date; hidden fields are not checked.
		if (mRepeatTypeInput.getValue() == 4)
		{
			if (mRepeatTimeInput.isInvalid())
				return R.string.require_week;
		}
		if (mEndTypeInput.getValue() == 2)
		{
			if (mEndTimeInput.isInvalid())
				return R.string.require_end_date;
		}
		return super.validateInput();
	}

	private String buildSummary()
	{
		StringBuffer buffer = new StringBuffer();

		int unitRes = -1;
		switch (mRepeatTypeInput.getValue())
		{
			case 0:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_day;
				break;
			case 4:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_week;
				break;
			case 1:
				buffer.append(getText(R.string.every_work_days));
				break;
			case 2:
				buffer.append(getText(R.string.week_135));
				break;
			case 3:
				buffer.append(getText(R.string.week_24));
				break;
			case 5:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_month;
				break;
			case 6:
				buffer.append(getText(R.string.every));
				unitRes = R.string.repeat_year;
				break;
		}
		// Only day, week, month and year repeats set a unit; the fixed patterns 1-3 add no unit
		// text.
		if (unitRes > 0)
		{
			if (mRepeatTypeInput.getValue() == 5)
			{
				buffer.append(getString(R.string.ge));
			}
			buffer.append(getText(unitRes));
		}

		if (mRepeatTypeInput.getValue() == 4)
		{
			buffer.append(getString(R.string.de)).append(mRepeatTimeInput.getValueLabels());
		}

		if (mRepeatTypeInput.getValue() == 5)
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mCurrentStartDateTime);
			if (mMonthTypeInput.getValue() == 0)
			{
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				buffer.append(getString(R.string.at_di)).append(dayOfMonth).append(getString(R.string.repeat_day));
			}
			if (mMonthTypeInput.getValue() == 1)
			{
				// WEEK_OF_MONTH depends on the locale's first day of the week, so the same date
				// can give a different ordinal.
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
					// With the standard DAY_OF_WEEK values this branch is not reached;
					// getString(-1) would throw.
					default:
						weekRes = -1;
				}
				buffer.append(getString(R.string.at_di)).append(weekOfMonth).append(getString(R.string.ge))
						.append(getString(R.string.xingqi)).append(getString(R.string.de))
						.append(getString(weekRes));
			}
		}

		if (mRepeatTypeInput.getValue() == 6)
		{
			String date = DateUtil.dateString(mCurrentStartDateTime);
			buffer.append(getString(R.string.end_at)).append(date);
		}

		// End type 0 adds nothing to the summary.
		switch (mEndTypeInput.getValue())
		{
			case 1:
				buffer.append(getString(R.string.douhao)).append(mEndTimesInput.getValue())
				        .append(getString(R.string.ci));
				break;
			case 2:
				buffer.append(getString(R.string.douhao)).append(getString(R.string.untill));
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

	protected void handleSave()
	{
		// onSave sets mId, so the returned "_id_" holds the saved row's id, including for a new
		// alarm.
		onSave();
		Intent data = new Intent();
		data.putExtra("_id_", mId);
		data.putExtra("_summary_", buildSummary());
		getActivity().setResult(Activity.RESULT_OK, data);
		finish();
	}

	protected void onSave()
	{
		AlarmInfo info = new AlarmInfo();
		info.id = mId;
		info.repeatType = mRepeatTypeInput.getValue();
		info.weeks = mRepeatTimeInput.getValue();
		info.startDateTime = mCurrentStartDateTime;
		info.endDateType = mEndTypeInput.getValue();
		info.endCount = mEndTimesInput.getValue();
		// The repeat interval is always stored as 1; the screen has no input for it.
		info.repeatCount = 1;
		// The end date is stored even when the end type does not use it.
		info.endDate = mEndTimeInput.getCalendar().getTimeInMillis();
		info.summary = buildSummary();
		info.monthType = mMonthTypeInput.getValue();

		mId = AlarmDao.me().save(info);
	}
}
