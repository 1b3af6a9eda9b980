/*
 * Builds, once in the constructor, the 42 consecutive dates of one month page, starting at the
 * Monday on or before the 1st. getView then makes a new cell for a date on each call. It colours
 * the cell by comparing the date with the selected day and today, and greys the number when the
 * date falls outside the page's month. setSelectedDate only stores the selection, so cells show it
 * when they are next built.
 */
package org.welsalor.base.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * The 42 day cells (six Monday-first weeks) around the month of the given date. Each cell is a
 * LinearLayout with id position + 5000 and its Date as tag; today and the selected day are
 * coloured, days of other months greyed, and outside English the lunar day is shown under the
 * number.
 */
public class CalendarGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private Resources mResources;
	/**
	 * Month index 0..11 of the page, used to grey out days of the neighbouring months.
	 */
	private int mMonth;
	private List<Date> mDates = new ArrayList<Date>();
	/**
	 * Captured when the adapter is made; it is not updated afterwards.
	 */
	private Calendar mToday = Calendar.getInstance();
	private Calendar mSelected = Calendar.getInstance();

	public CalendarGridViewAdapter(Context context, Calendar monthDate) {
		mContext = context;
		mResources = context.getResources();
		// Cloned so the set and add calls below do not move the caller's Calendar.
		Calendar cal = (Calendar) monthDate.clone();
		mMonth = cal.get(Calendar.MONTH);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Back to the Monday on or before the 1st (Sunday is 1, Monday 2 in Calendar).
		int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (lead < 0) {
			// A 1st on a Sunday gives 1 - 2 = -1, so lead becomes 6 and the page starts six days
			// earlier. A 1st on a Wednesday gives 4 - 2 = 2.
			lead = 6;
		}
		cal.add(Calendar.DAY_OF_MONTH, -lead);
		// 42 days are always enough: at most 6 leading days plus 31 days is 37.
		for (int i = 0; i < 42; i++) {
			mDates.add(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void setSelectedDate(Calendar cal) {
		mSelected = (Calendar) cal.clone();
	}

	@Override
	public int getCount() {
		return mDates.size();
	}

	@Override
	public Object getItem(int position) {
		return mDates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares year and day of year only, so the time of day is ignored.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Date date = mDates.get(position);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		LinearLayout cell = new LinearLayout(mContext);
		// The ids run from 5000 to 5041 and follow the position; the tag carries the cell's Date.
		cell.setId(position + 5000);
		cell.setTag(date);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		// 36 density-independent pixels, converted to pixels for this screen.
		cell.setMinimumHeight((int) (36 * mResources.getDisplayMetrics().density));
		// The selected day's colour takes priority when the selection is today.
		if (sameDay(cal, mSelected)) {
			cell.setBackgroundColor(mResources.getColor(R.color.selection));
		} else if (sameDay(cal, mToday)) {
			cell.setBackgroundColor(mResources.getColor(R.color.calendar_zhe_day));
		} else {
			cell.setBackgroundColor(Color.WHITE);
		}

		boolean inMonth = cal.get(Calendar.MONTH) == mMonth;
		TextView day = new TextView(mContext);
		day.setGravity(Gravity.CENTER_HORIZONTAL);
		day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		day.setTextColor(mResources.getColor(inMonth ? R.color.Text : R.color.noMonth));
		cell.addView(day);
		if (!Config.me().isEnLanguage()) {
			TextView lunar = new TextView(mContext);
			lunar.setGravity(Gravity.CENTER_HORIZONTAL);
			lunar.setTextSize(9);
			lunar.setText(new CalendarUtil(cal).getDay());
			lunar.setTextColor(mResources.getColor(inMonth ? R.color.ToDayText : R.color.noMonth));
			cell.addView(lunar);
		}
		return cell;
	}
}
