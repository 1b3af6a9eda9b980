// The offers test screen, and the rules the GreenDroid hosts rest on: Back on entry and non-entry
// screens, the login gate's Back, action-bar item positions of the template lists, and the file
// selector's rows in file mode.
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.Config;
import org.welsalor.base.activity.FileSelectorWrapper;
import org.welsalor.fm.R;
import org.welsalor.gdbase.activity.AboutActivity;
import org.welsalor.gdbase.activity.DatetimeEditActivity;
import org.welsalor.gdbase.activity.DatetimeListActivity;
import org.welsalor.gdbase.activity.FileSelector;
import org.welsalor.gdbase.activity.LoginActivity;
import org.welsalor.gdbase.activity.OffersTestActivity;

/**
 * Each test starts one screen and checks a behaviour the shared screens build on: the offers
 * counter, Back on the about and main screens, Back at the login gate and its effect on the main
 * screen, the template list's action bar in both modes, and the file selector's file filter.
 * back() sends a full Back press and then idles the main looper, so work the screen posts runs
 * before the asserts.
 */
public class HostTest extends GDTestBase {

	private static void back(Activity a) {
		// Activity acts on Back at the key-up that follows a tracked key-down, so both events are
		// sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void offersTestScreenAwardsSpendsCounts() {
		Intent in = new Intent(app(), OffersTestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		OffersTestActivity offers = start(OffersTestActivity.class, in);
		TextView all = (TextView) offers.findViewById(R.id.allOffers);
		assertEquals("0", all.getText().toString());
		offers.findViewById(R.id.getOffers1Btn).performClick();
		offers.findViewById(R.id.getOffers2Btn).performClick();
		// The two award buttons together take the total from 0 to 110; one spend then takes it to
		// 100, so a spend removes 10.
		assertEquals("110", all.getText().toString());
		offers.findViewById(R.id.spendOffersBtn).performClick();
		assertEquals("100", all.getText().toString());
	}

	@Test
	public void backClosesOtherScreensButAsksOnTheMainOne() {
		AboutActivity about = start(AboutActivity.class);
		back(about);
		assertTrue(about.isFinishing());

		MainActivity main = start(MainActivity.class);
		back(main);
		// The main screen stays open and shows a dialog titled with the "remind" string instead.
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.remind), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void backFromLoginClosesTheApp() throws Exception {
		// A stored password plus the "setting_enable_privacy" preference set to true make the main
		// screen start LoginActivity, which startNext checks.
		Config.me().setPassword("secret");
		app().getSharedPreferences(app().getPackageName() + "_preferences", 0).edit()
				.putBoolean("setting_enable_privacy", true).commit();
		// The controller is kept so the main screen's lifecycle can be driven after the login
		// closes.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = startNext(main.get(), LoginActivity.class);
		back(login);
		assertTrue(login.isFinishing());
		// Coming back after Back left the login gate: the main screen finishes itself, and
		// Config's finish-on-resume flag reads false afterwards.
		main.pause().stop().restart();
		assertTrue(main.get().isFinishing());
		assertFalse(Config.me().isFinishOnResume());
	}

	@Test
	public void templateListBarFollowsTheMode() throws Exception {
		useFrameworkDb();
		DatetimeListActivity times = start(DatetimeListActivity.class);
		assertEquals(3, times.getGDActionBar().getChildCount()); // title, Add, Edit
		// Item 1 is Edit: in edit mode the bar holds the title and one item whose description is
		// the "finish" string. Item 0 then leaves edit mode and brings back three children, after
		// which the same position 0 is Add and opens the editor.
		clickBar(times, 1);
		assertEquals(2, times.getGDActionBar().getChildCount());
		assertEquals(times.getString(R.string.finish), times.getGDActionBar().getItem(0).getContentDescription());
		clickBar(times, 0);
		assertEquals(3, times.getGDActionBar().getChildCount());
		clickBar(times, 0);
		startNext(times, DatetimeEditActivity.class);
	}

	@Test
	public void fileSelectorInFileModeReturnsTheTappedFileOfAFilteredList() throws Exception {
		// The start folder holds one subfolder and one file.
		final File start = new File(sd, "docs");
		new File(start, "sub").mkdirs();
		File file = new File(start, "note.txt");
		file.createNewFile();
		Intent in = new Intent(app(), FileSelector.class);
		in.putExtra(FileSelectorWrapper.START_PATH, start.getPath());
		FileSelector pick = start(FileSelector.class, in);
		final ListView list = pick.getListView();
		// Loading runs on a background thread, so the test polls until four rows show; ticking the
		// file radio button drops the list to three, one row fewer.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		((RadioButton) pick.findViewById(R.id.file_file)).setChecked(true);
		await(() -> list.getAdapter().getCount() == 3);
		// row() finds the position by its text, so the tap does not depend on the list's sort
		// order.
		shadowOf(list).performItemClick(row(list, R.id.fdrowtext, "note.txt"));
		idle();
		pick.findViewById(R.id.okBtn).performClick();
		// OK hands back the tapped file's full path under RESULT_PATH.
		assertEquals(file.getPath(), shadowOf(pick).getResultIntent().getStringExtra(FileSelectorWrapper.RESULT_PATH));
	}
}
