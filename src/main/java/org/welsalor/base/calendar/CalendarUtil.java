package org.welsalor.base.calendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Converts a Gregorian date to the Chinese lunar calendar (lunar years 1900 to 2100) and names its
 * lunar day, e.g. 初五 or 廿三.
 */
public class CalendarUtil {
	/**
	 * One entry per lunar year from 1900: bits 15..4 are months 1..12 (set = 30 days, else 29), bits
	 * 3..0 the leap month (0 = none), bit 16 set when the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};

	private static final String[] TEN = { "初", "十", "廿" };
	private static final String[] DIGIT = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	// Lunar day of the month, 1..30; 0 when the date lies outside the table.
	private int mDay;

	public CalendarUtil(Calendar cal) {
		// Lunar 1900-01-01 fell on 1900-01-31. Whole days are counted in UTC so that no time zone
		// or daylight-saving shift changes the count.
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		date.clear();
		date.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		// Whole days since the base, e.g. 1900-02-01 gives 1, which becomes lunar day 2 of the
		// first month.
		long offset = (date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L;
		// Dates before the base leave mDay at 0, so getDay gives an empty name.
		if (offset < 0) {
			return;
		}
		int year = 1900;
		while (offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
			// Stops before reading past the table; mDay stays 0.
			if (year - 1900 >= LUNAR_INFO.length) {
				return;
			}
		}
		int leap = LUNAR_INFO[year - 1900] & 0xf;
		int month = 1;
		boolean inLeap = false;
		while (true) {
			// Inside the leap month the month number does not advance.
			int days = inLeap ? leapDays(year) : monthDays(year, month);
			if (offset < days) {
				break;
			}
			offset -= days;
			// The leap month follows the month of the same number.
			if (!inLeap && leap == month) {
				inLeap = true;
			} else {
				inLeap = false;
				month++;
			}
		}
		// offset is now 0-based within the month; adding 1 gives the day 1..30.
		mDay = (int) offset + 1;
	}

	private static int monthDays(int year, int month) {
		// Month 1 tests 0x10000 >> 1 = 0x8000 (bit 15), month 12 tests 0x10 (bit 4).
		return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int leapDays(int year) {
		int info = LUNAR_INFO[year - 1900];
		// No leap month adds 0 days to yearDays.
		if ((info & 0xf) == 0) {
			return 0;
		}
		return (info & 0x10000) != 0 ? 30 : 29;
	}

	private static int yearDays(int year) {
		int days = 0;
		for (int month = 1; month <= 12; month++) {
			days += monthDays(year, month);
		}
		return days + leapDays(year);
	}

	/**
	 * The lunar day name: 初一..初十, 十一..十九, 二十, 廿一..廿九, 三十; empty outside 1900-2100.
	 */
	public String getDay() {
		if (mDay == 0) {
			return "";
		}
		// The general formula would give 十十 for day 20 and 廿十 for day 30.
		if (mDay == 20) {
			return "二十";
		}
		if (mDay == 30) {
			return "三十";
		}
		// E.g. day 5 gives TEN[0] + DIGIT[4] = 初五, day 23 gives TEN[2] + DIGIT[2] = 廿三, and day 10
		// gives 初十.
		return TEN[(mDay - 1) / 10] + DIGIT[(mDay - 1) % 10];
	}
}
