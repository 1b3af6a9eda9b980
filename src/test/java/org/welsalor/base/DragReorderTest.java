package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welsalor.base.dao.BaseCategoryDao;
import org.welsalor.base.dao.FrameworkTables;
import org.welsalor.gdbase.activity.TemplateListActivity;

/**
 * Dragging a row of the category template list by its grabber reorders the rows. The
 * framework's category table is put in place of the file manager's, which has no positions.
 */
@RunWith(RobolectricTestRunner.class)
public class DragReorderTest {
	/**
	 * Concatenates column 1 in getAll's order, e.g. "ABC".
	 */
	private static String names() {
		Cursor c = BaseCategoryDao.me().getAll();
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			b.append(c.getString(1));
		c.close();
		return b.toString();
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Takes row from by its grabber and lets it go at height y of the list. */
	private static void drag(ListView list, int from, float y) {
		View grabber = list.getChildAt(from).findViewById(R.id.grabber);
		Rect r = new Rect();
		grabber.getDrawingRect(r);
		// Touches go to the list, so the grabber's rect is moved from its own coordinates into the
		// list's.
		list.offsetDescendantRectToMyCoords(grabber, r);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// One move straight to the drop height, then release at the same place.
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), y);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dropMovesTheRow() {
		FrameworkTables.category();
		for (String n : new String[] { "A", "B", "C" })
			BaseCategoryDao.me().add(n);
		TemplateListActivity a = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
		// Idling lets the list lay out its rows before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.getListView();
		assertEquals(3, list.getChildCount());

		View last = list.getChildAt(2);
		// Dropping row 0 at the middle of the last row moves A to the end, giving "BCA".
		drag(list, 0, last.getTop() + last.getHeight() / 2f);
		assertEquals("BCA", names());
		// The move leaves exactly three rows, none dropped or duplicated.
		assertEquals(3, list.getAdapter().getCount());
		// A drop at y = 1, the top of the list, brings the last row (A) back to the front.
		drag(list, 2, 1);
		assertEquals("ABC", names());
	}
}
