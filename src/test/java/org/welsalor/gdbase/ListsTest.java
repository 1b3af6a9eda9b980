// The framework's lists on a framework database: saved times (list, editor, batch delete),
// category template list (add, rename, delete, drag), log viewer.
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.welsalor.base.dao.DatetimeDao;
import org.welsalor.base.dao.LogDao;
import org.welsalor.fm.R;
import org.welsalor.gdbase.activity.DatetimeEditActivity;
import org.welsalor.gdbase.activity.DatetimeListActivity;
import org.welsalor.gdbase.activity.LogActivity;
import org.welsalor.gdbase.activity.TemplateListActivity;

public class ListsTest extends GDTestBase {

	@Before
	public void frameworkDb() {
		useFrameworkDb();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading on-screen children, so it works
	 * with no layout pass.
	 */
	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String topLeft(ListView list, int position) {
		return text(list, position, R.id.topLeft);
	}

	@Test
	public void savedTimesAddEditBatchDelete() throws Exception {
		Intent in = new Intent(app(), DatetimeListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<DatetimeListActivity> c = Robolectric.buildActivity(DatetimeListActivity.class, in).setup();
		DatetimeListActivity times = c.get();
		final ListView list = times.getListView();
		// Three saved times are present before the test adds any.
		assertEquals(3, list.getAdapter().getCount());

		clickBar(times, 0);
		DatetimeEditActivity add = startNext(times, DatetimeEditActivity.class);
		edits(add).get(0).setText("Lunch");
		clickBar(add, 0);
		assertTrue(add.isFinishing());
		// Pause and resume make the list show the saved row: the count goes from 3 to 4.
		c.pause().resume();
		assertEquals(4, list.getAdapter().getCount());

		// The new row sits last, at position 3.
		shadowOf(list).performItemClick(3);
		DatetimeEditActivity edit = startNext(times, DatetimeEditActivity.class);
		// Opening an existing row titles the editor with mod_datetime and fills in its saved name.
		assertEquals(edit.getString(R.string.mod_datetime), edit.getTitle().toString());
		assertEquals("Lunch", edits(edit).get(0).getText().toString());
		edits(edit).get(0).setText("Brunch");
		clickBar(edit, 0);
		c.pause().resume();
		assertEquals("Brunch", topLeft(list, 3));

		// batch delete: Edit shows the checkers, the ticked rows go
		clickBar(times, 1);
		// The delete-all button shows once rows are ticked in edit mode.
		View deleteAll = times.findViewById(R.id.deleteAllBtn);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checker)).setChecked(true);
		((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.checker)).setChecked(true);
		assertEquals(View.VISIBLE, deleteAll.getVisibility());
		deleteAll.performClick();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		// The deletion completes through the main looper later, so the test polls until 4 − 2 = 2
		// rows remain; the DAO count agrees and the button is hidden again.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, DatetimeDao.me().getCount());
		assertEquals(View.GONE, deleteAll.getVisibility());
	}

	/**
	 * Action-bar item 0 opens the add dialog; the name goes in its R.id.name field and the
	 * positive button saves it.
	 */
	private static void addCategory(TemplateListActivity a, String name) {
		clickBar(a, 0);
		((EditText) dialog().findViewById(R.id.name)).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void categoryListAddRenameDeleteDrag() {
		TemplateListActivity cats = start(TemplateListActivity.class);
		ListView list = cats.getListView();
		addCategory(cats, "Work");
		addCategory(cats, "Home");
		addCategory(cats, "Trip");
		addCategory(cats, "Extra");
		assertEquals(4, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		// (Robolectric's showDialog prepares a dialog before creating its content, so the
		// name is not filled in here as it is on a device.)
		((EditText) dialog().findViewById(R.id.name)).setText("Job");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Job", topLeft(list, 0));

		// long press "Home", Delete in its menu, confirm
		layout(list);
		// Child 1 is "Home", the second one added. The context menu comes up as a dialog whose
		// item 1 is Delete, followed by a confirm dialog, leaving Job, Trip and Extra.
		list.showContextMenuForChild(list.getChildAt(1));
		idle();
		shadowOf(dialog().getListView()).performItemClick(1);
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, list.getAdapter().getCount());

		// drag "Job" by its grabber below the last row
		layout(list);
		// The grabber's drawing rect is moved into the list's coordinates, so the down event lands
		// on the grabber itself.
		View grabber = list.getChildAt(0).findViewById(R.id.grabber);
		Rect r = new Rect();
		grabber.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(grabber, r);
		// One pixel below the top of the third child, "Extra"; dropping there moves "Job" to the
		// end, giving Trip, Extra, Job.
		int bottom = list.getChildAt(2).getTop() + 1;
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), bottom);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), bottom);
		assertEquals("Trip", topLeft(list, 0));
		assertEquals("Extra", topLeft(list, 1));
		assertEquals("Job", topLeft(list, 2));
	}

	/**
	 * Gives the list a fixed 480 × 800 size and places its children, so getChildAt and the child
	 * coordinates used for the menu and the drag are available.
	 */
	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static void touch(ListView list, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, with no modifier keys; the event goes
		// back to the pool once dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void logViewerNewestFirst() {
		// Entries timed 1000 and 2000: the later one lists first, its third argument showing in
		// the content column and its second in the clz column.
		LogDao.me().add(0, "Old", "first", 1000L);
		LogDao.me().add(5, "New", "second", 2000L);
		LogActivity log = start(LogActivity.class);
		ListView list = log.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("second", text(list, 0, R.id.content));
		assertEquals("New", text(list, 0, R.id.clz));
	}
}
