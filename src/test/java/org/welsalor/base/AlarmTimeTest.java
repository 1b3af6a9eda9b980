package org.welsalor.base;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welsalor.base.dao.AlarmDao;
import org.welsalor.base.dao.FrameworkTables;
import org.welsalor.base.other.AlarmInfo;

/** The next alarm time of saved repeat rules (ActivityHelper.calcNextAlarmTime). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTimeTest {
	/**
	 * NOW is taken once, so the expected times and calcNextAlarmTime work from the same instant.
	 */
	private static final long NOW = System.currentTimeMillis();

	@Before
	public void setUp() {
		FrameworkTables.alarm();
	}

	/** Saves a rule as the alarm editor does: starting at 08:30 on the given day of month. */
	private static long alarm(int repeatType, String weeks, int startDay, int endType, int endCount, long endDate) {
		Calendar start = Calendar.getInstance();
		// The start is in January 2020, before NOW. Calendar.set keeps the current milliseconds,
		// which is why times are compared in whole seconds.
		start.set(2020, Calendar.JANUARY, startDay, 8, 30, 0);
		AlarmInfo info = new AlarmInfo();
		info.repeatType = repeatType;
		info.weeks = weeks;
		info.startDateTime = start.getTimeInMillis();
		info.repeatCount = 1;
		info.endDateType = endType;
		info.endCount = endCount;
		info.endDate = endDate;
		return AlarmDao.me().save(info);
	}

	/** 08:30 on the day after today, or the first later day among the given weekdays. */
	private static long at830(int field, int amount, int... weekdays) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(NOW);
		c.add(field, amount);
		while (weekdays.length > 0 && java.util.Arrays.binarySearch(weekdays, c.get(Calendar.DAY_OF_WEEK)) < 0)
			c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		// Dividing by 1000 drops the milliseconds that getInstance leaves behind.
		return c.getTimeInMillis() / 1000;
	}

	private static long next(long id) {
		Date d = ActivityHelper.me().calcNextAlarmTime(id, NOW);
		// -1 stands for "no next time", which the end-rule cases expect.
		return d == null ? -1 : d.getTime() / 1000;
	}

	@Test
	public void dailyWeekdayAndMonthlyRules() {
		// Repeat type 0 gives the next day and 1 the next Monday to Friday. Type 5 gives the
		// start's day of month (the 10th) in the next month.
		assertEquals(at830(Calendar.DATE, 1), next(alarm(0, null, 10, 0, 0, 0)));
		assertEquals(at830(Calendar.DATE, 1, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY), next(alarm(1, null, 10, 0, 0, 0)));
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(NOW);
		month.add(Calendar.MONTH, 1);
		month.set(Calendar.DATE, 10);
		month.set(Calendar.HOUR_OF_DAY, 8);
		month.set(Calendar.MINUTE, 30);
		month.set(Calendar.SECOND, 0);
		assertEquals(month.getTimeInMillis() / 1000, next(alarm(5, null, 10, 0, 0, 0)));
	}

	// Chosen weekdays come from the week input as 0 = Monday .. 6 = Sunday.
	@Test
	public void weeklyRuleTakesTheChosenDays() {
		// Weeks "5,6" are Saturday and Sunday in the 0 = Monday count, and "0" is Monday.
		assertEquals(at830(Calendar.DATE, 1, Calendar.SATURDAY, Calendar.SUNDAY), next(alarm(4, "5,6", 10, 0, 0, 0)));
		assertEquals(at830(Calendar.DATE, 1, Calendar.MONDAY), next(alarm(4, "0", 10, 0, 0, 0)));
	}

	// End after a count: each scheduling uses one, and a used-up count stays ended; end at a date: its last day still fires.
	@Test
	public void endRules() {
		// End type 1 with a count of 2 answers twice, then -1 on every later call.
		long byCount = alarm(0, null, 10, 1, 2, 0);
		assertTrue(next(byCount) > 0);
		assertTrue(next(byCount) > 0);
		assertEquals(-1, next(byCount));
		assertEquals(-1, next(byCount));

		// End type 2 takes an end date in milliseconds. Tomorrow 08:30 still fires, while an end
		// date of NOW gives none.
		long tomorrow = at830(Calendar.DATE, 1) * 1000;
		assertEquals(tomorrow / 1000, next(alarm(0, null, 10, 2, 0, tomorrow)));
		assertEquals(-1, next(alarm(0, null, 10, 2, 0, NOW)));
	}

	/** A yearly rule starting at 07:45 on the given day, asked for its next time after the given one. */
	private static Date yearly(int year, int month, int day, long after) {
		Calendar start = Calendar.getInstance();
		start.set(year, month, day, 7, 45, 0);
		AlarmInfo info = new AlarmInfo();
		// Repeat type 6 is yearly, with no end set.
		info.repeatType = 6;
		info.startDateTime = start.getTimeInMillis();
		return ActivityHelper.me().calcNextAlarmTime(AlarmDao.me().save(info), after);
	}

	// Yearly: the start's month and day a year on; a 29 February start gets the 28th in a short year.
	@Test
	public void yearlyRuleTakesTheStartsMonthAndDay() {
		// This is the first leap year after the current one, so a 29 February start exists; leap +
		// 1 is never a leap year.
		int leap = Calendar.getInstance().get(Calendar.YEAR) + 1;
		while (!new java.util.GregorianCalendar().isLeapYear(leap))
			leap++;
		Calendar after = Calendar.getInstance();
		// 11 June has passed both start days in that year, so the next time falls in leap + 1.
		after.set(leap, Calendar.JUNE, 11, 15, 0, 0);
		Calendar d = Calendar.getInstance();
		d.setTime(yearly(leap, Calendar.MARCH, 5, after.getTimeInMillis()));
		assertEquals(String.format("%d-3-5 7:45", leap + 1), String.format("%d-%d-%d %d:%d", d.get(Calendar.YEAR),
				d.get(Calendar.MONTH) + 1, d.get(Calendar.DATE), d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE)));
		d.setTime(yearly(leap, Calendar.FEBRUARY, 29, after.getTimeInMillis()));
		assertEquals(Calendar.FEBRUARY, d.get(Calendar.MONTH));
		assertEquals(28, d.get(Calendar.DATE));
	}

	// Monthly on the 31st: a shorter month gets its last day, then the rule is back on the 31st.
	@Test
	public void monthlyOnDayMissingInNextMonth() {
		long id = alarm(5, null, 31, 0, 0, 0);
		Calendar jan31 = Calendar.getInstance();
		// This is January 31st of next year, long after the 2020 start. Asking from that exact
		// time moves to the following month.
		jan31.set(jan31.get(Calendar.YEAR) + 1, Calendar.JANUARY, 31, 8, 30, 0);
		Calendar d = Calendar.getInstance();
		d.setTime(ActivityHelper.me().calcNextAlarmTime(id, jan31.getTimeInMillis()));
		assertEquals(Calendar.FEBRUARY, d.get(Calendar.MONTH));
		assertEquals(d.getActualMaximum(Calendar.DATE), d.get(Calendar.DATE));
		// Asking from the February answer gives March 31st. The day comes from the rule's start,
		// not from the previous answer.
		d.setTime(ActivityHelper.me().calcNextAlarmTime(id, d.getTimeInMillis()));
		assertEquals(Calendar.MARCH, d.get(Calendar.MONTH));
		assertEquals(31, d.get(Calendar.DATE));
	}
}
