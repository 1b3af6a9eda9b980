package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.dao.FrameworkTables;
import org.welsalor.base.view.wheel.WheelView;
import org.welsalor.base.widget.segmentbar.SegmentedHost;
import org.welsalor.gdbase.activity.DatetimeListActivity;

/** The date and time picker: wheels, calendar page and saved times, as DateTimeInput opens it. */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest implements ActivityHelper.onDateSelectedListener, ActivityHelper.onTimeSelectedListener {
	private MainActivity a;
	/**
	 * Set by onDateSelected once OK is pressed.
	 */
	private Calendar picked;

	@Before
	public void setUp() {
		FrameworkTables.datetime();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Override
	public void onDateSelected(Calendar calendar) {
		picked = calendar;
	}

	/**
	 * Time-only answers are not checked; this exists because showDateTimePicker takes both
	 * listeners.
	 */
	@Override
	public void onTimeSelected(int hour, int minute) {
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Mode 2 is the wheels, 1 the date picker with its pages, and 0 the time picker.
	 */
	private AlertDialog open(Calendar c, int mode) {
		ActivityHelper.me().showDateTimePicker(a, R.string.time, c, mode, this, this);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void touch(View v, int action, float x, float y, long time) {
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void selectSegment(AlertDialog d, int index) {
		SegmentedHost host = (SegmentedHost) d.findViewById(R.id.segmented_host);
		((ViewGroup) host.getSegmentedBar()).getChildAt(index).performClick();
		idle();
	}

	// Dragging the month wheel one row up from January 31st gives February, whose last day the
	// day wheel then holds; the weekday is shown above the wheels.
	@Test
	public void wheelsPickDateAndTime() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JANUARY, 31, 10, 15);
		AlertDialog d = open(c, 2);
		WheelView month = (WheelView) d.findViewById(R.id.month);
		long t = SystemClock.uptimeMillis();
		touch(month, MotionEvent.ACTION_DOWN, 10, 60, t);
		// A 26 px upward drag, with events a second apart, moves the month wheel from January (0)
		// to February (1).
		touch(month, MotionEvent.ACTION_MOVE, 10, 34, t + 1000);
		touch(month, MotionEvent.ACTION_UP, 10, 34, t + 2000);
		assertEquals(1, month.getCurrentItem());
		assertEquals("Thursday", ((TextView) d.findViewById(R.id.dateMore)).getText().toString());
		ok(d);
		// 2024 is a leap year, so January 31st becomes February 29th, a Thursday.
		assertEquals("2024-02-29 10:15", String.format("%tF %<tR", picked));
	}

	// The date picker's second page is a month calendar: the tapped day is the answer.
	@Test
	public void calendarPagePicksTappedDay() {
		AlertDialog d = open(Calendar.getInstance(), 1);
		selectSegment(d, 1);
		// The flipper is the first child of calendar_main, and its current view is the month grid.
		ViewFlipper flipper = (ViewFlipper) ((ViewGroup) d.findViewById(R.id.calendar_main)).getChildAt(0);
		GridView grid = (GridView) flipper.getCurrentView();
		// a day other than today, which the page starts with
		int pos = String.format("%tF", grid.getItemAtPosition(15)).equals(String.format("%tF", new Date())) ? 16 : 15;
		View cell = grid.getChildAt(pos);
		// Each cell carries its Date as the tag.
		Date day = (Date) cell.getTag();
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, x, y, t);
		// Down and up at the cell's centre, 50 ms apart, make a tap.
		touch(grid, MotionEvent.ACTION_UP, x, y, t + 50);
		ok(d);
		assertEquals(String.format("%tF", day), String.format("%tF", picked));
	}

	// Saved times (the date picker's third page): a row picks its day offset and time; the page
	// chosen is kept for next time (the time picker, with two pages, opens on its last), and
	// "manage" opens the saved times list.
	@Test
	public void savedTimesPage() {
		AlertDialog d = open(Calendar.getInstance(), 1);
		selectSegment(d, 2);
		ListView list = (ListView) d.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		// Of the three saved times, row 1 is tomorrow at 21:00.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		ok(d);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(String.format("%tF 21:00", tomorrow), String.format("%tF %<tR", picked));
		// Index 2 is the third page, the one just chosen.
		assertEquals(2, Config.me().getSelectedDtIndex());

		d = open(Calendar.getInstance(), 0);
		// The kept index 2 is past the time picker's two pages, so it opens on segment 1, its
		// last.
		assertEquals(1, ((SegmentedHost) d.findViewById(R.id.segmented_host)).getSelectedSegment());
		d.findViewById(R.id.manageMyTimeBtn).performClick();
		assertEquals(DatetimeListActivity.class.getName(),
				shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
