/*
 * Opens ActivityHelper's dialogs over a Robolectric MainActivity and answers them by pressing
 * buttons, tapping list rows or typing, then checks titles, contents, positions and what each
 * listener received. Answers from all dialogs in one test pile up in the shared got list, so later
 * checks read it at fixed indexes. Each helper idles the main looper after a click, so posted
 * callbacks and dismissals run before the assertions.
 */
package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.welsalor.fm.activity.MainActivity;

/** The standard dialogs of ActivityHelper, answered as the user answers them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MainActivity a;
	/**
	 * Holds button codes, list positions, typed text and choice pairs in arrival order; JUnit
	 * makes a new test instance, and so a new list, for each test.
	 */
	private final List<Object> got = new ArrayList<Object>();
	/**
	 * Records the which argument: a button constant for button dialogs, or the tapped position for
	 * list dialogs.
	 */
	private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			got.add(which);
		}
	};

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickItem(AlertDialog d, int position) {
		ListView list = d.getListView();
		// The row position is passed as its id as well.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageAndTextDialogs() {
		ActivityHelper.me().showYesNoDialog(a, "Delete it?", record);
		assertEquals("Remind", shadowOf(latest()).getTitle().toString());
		assertEquals("Delete it?", shadowOf(latest()).getMessage().toString());
		press(latest(), DialogInterface.BUTTON_POSITIVE);

		ActivityHelper.me().showAlertDialog(a, "Careful", R.string.ok, R.string.cancel, record, record);
		assertEquals("Alert", shadowOf(latest()).getTitle().toString());
		press(latest(), DialogInterface.BUTTON_NEGATIVE);
		// got now holds the two button codes, so the text dialog's answer lands at index 2.
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), got);

		ActivityHelper.me().showSingleTextInputDialog(a, R.string.name, "old",
				new ActivityHelper.OnSingleTextInputListener() {
					@Override
					public void onFinishInput(String text) {
						got.add(text);
					}
				});
		AlertDialog d = latest();
		EditText input = (EditText) d.findViewById(R.id.textInput);
		assertEquals("old", input.getText().toString());
		input.setText("new name");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("new name", got.get(2));
		assertFalse(d.isShowing());
	}

	// An items list closes on a tap; choice lists stay open for the caller (the number picker
	// closes itself and answers the number, not the position).
	@Test
	public void listDialogs() {
		ActivityHelper.me().showItemsDialog(a, R.string.which_day, R.array.date_day_labels, record);
		AlertDialog items = latest();
		assertEquals(3, items.getListView().getCount());
		clickItem(items, 1);
		assertFalse(items.isShowing());

		ActivityHelper.me().showSingleChoicDialog(a, R.string.which_day, R.array.date_day_labels, 2, record);
		AlertDialog single = latest();
		// The initial selection 2 passed to showSingleChoicDialog shows as the checked row.
		assertEquals(2, single.getListView().getCheckedItemPosition());
		clickItem(single, 0);
		assertTrue(single.isShowing());
		assertEquals(List.of(1, 0), got);

		ActivityHelper.me().showNumberPicker(a, R.string.name, 5, new ActivityHelper.NumberListener() {
			@Override
			public void onNumberSelected(int num) {
				got.add(num);
			}
		});
		AlertDialog numbers = latest();
		assertEquals(5, numbers.getListView().getCount());
		clickItem(numbers, 2);
		assertFalse(numbers.isShowing());
		// The picker was given 5 and lists five rows; tapping position 2 answers 3, one more than
		// the position.
		assertEquals(3, got.get(2));

		MatrixCursor c = new MatrixCursor(new String[] { "_id", "checked", "name" });
		c.addRow(new Object[] { 1, 1, "music" });
		c.addRow(new Object[] { 2, 0, "video" });
		// Column 1 holds each row's starting tick and column 2 its label; only music starts
		// ticked, as the next check shows.
		ActivityHelper.me().showMultiChoiceDialog(a, "Show", c, 1, 2,
				new ActivityHelper.onMultiChoiceSelectedListener() {
					@Override
					public void onSelected(List<ActivityHelper.StringBooleanPair> choices) {
						for (ActivityHelper.StringBooleanPair p : choices)
							got.add(p.first + "=" + p.second);
					}
				});
		AlertDialog multi = latest();
		assertTrue(multi.getListView().isItemChecked(0));
		// Each tap toggles a row: music goes from ticked to unticked and video the other way,
		// which the positive button reports as music=false and video=true at indexes 3 and 4.
		clickItem(multi, 0);
		clickItem(multi, 1);
		assertTrue(multi.isShowing());
		press(multi, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("music=false", "video=true"), got.subList(3, 5));
	}

	// The bubble opens a second later at the anchor's place (offset by half its width); the popup
	// bar goes first in its container and its close text removes it.
	@Test
	public void bubbleAndPopupTips() {
		View anchor = a.findViewById(android.R.id.tabhost);
		int[] at = new int[2];
		anchor.getLocationOnScreen(at);
		// The anchor must sit below the screen top, or the y check could not tell its place from
		// zero.
		assertTrue(at[1] > 0);
		ActivityHelper.me().showBubbleTips(a, R.string.remind_tips, anchor);
		// Advances the main looper clock by a second so the delayed bubble gets shown.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Dialog bubble = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.remind_tips),
				((TextView) bubble.findViewById(R.id.bubble_text)).getText().toString());
		WindowManager.LayoutParams lp = bubble.getWindow().getAttributes();
		assertEquals(at[0] + anchor.getWidth() / 2, lp.x);
		assertEquals(at[1], lp.y);
		bubble.findViewById(R.id.bubble_btn).performClick();
		assertFalse(bubble.isShowing());

		ViewGroup container = (ViewGroup) a.findViewById(android.R.id.content);
		// The count is taken first, so closing the bar must bring the container back to the same
		// number of children.
		int children = container.getChildCount();
		ActivityHelper.me().showPopupTips(a, android.R.id.content, R.string.remind_tips);
		View bar = container.getChildAt(0);
		assertEquals(a.getString(R.string.remind_tips), ((TextView) bar.findViewById(R.id.textLeft)).getText().toString());
		bar.findViewById(R.id.textRight).performClick();
		assertEquals(children, container.getChildCount());
	}
}
