// The pickers and editors that form inputs open for a result: alarm repeat, ringtone, folder, app
// and contacts, sound recorder.
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.base.activity.FileSelectorWrapper;
import org.welsalor.base.dao.AlarmDao;
import org.welsalor.base.input.ArraySingleSelectInput;
import org.welsalor.base.widget.segmentbar.SegmentedBar;
import org.welsalor.fm.R;
import org.welsalor.gdbase.activity.AlarmEditActivity;
import org.welsalor.gdbase.activity.FileSelector;
import org.welsalor.gdbase.activity.SelectAppActivity;
import org.welsalor.gdbase.activity.SelectContactsActivity;
import org.welsalor.gdbase.activity.SelectRingtoneActivity;
import org.welsalor.gdbase.activity.SoundRecorder;

/**
 * Starts each picker or editor directly, works its controls and reads the intent it finishes with
 * through result(), which requires the screen to be finishing with RESULT_OK. RowsProvider gets
 * static columns and rows before Robolectric registers it under the authority the picker reads,
 * and the package manager gets one launcher entry for the app picker. The folder selector loads on
 * a background thread, so openRow polls for rows and then for the path label after each tap.
 */
public class PickersTest extends GDTestBase {

	private static Intent result(Activity a) {
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return s.getResultIntent();
	}

	@Test
	public void alarmRepeatEditor() {
		useFrameworkDb();
		Intent in = new Intent(app(), AlarmEditActivity.class);
		// The editor starts with _id_ −1; after saving, the result carries the id under which
		// AlarmDao stores the alarm.
		in.putExtra("_id_", -1L);
		in.putExtra("_date_", System.currentTimeMillis());
		AlarmEditActivity edit = start(AlarmEditActivity.class, in);
		// The select inputs come in layout order: index 0 is the repeat choice and index 2 the end
		// choice.
		java.util.List<ArraySingleSelectInput> selects = views(edit, ArraySingleSelectInput.class);

		choose(selects.get(0), 4); // every week, no day ticked
		clickBar(edit, 0);
		// Saving a weekly repeat with no day ticked is refused with the require_week toast.
		assertEquals(edit.getString(R.string.require_week), ShadowToast.getTextOfLatestToast());

		choose(selects.get(0), 0); // every day
		choose(selects.get(2), 1); // ends after a number of times
		clickBar(edit, 0);
		// Every day with the end set to a number of times yields "Every day, 1 times", both in the
		// result and in AlarmDao under the returned id.
		Intent data = result(edit);
		assertEquals("Every day, 1 times", data.getStringExtra("_summary_"));
		assertEquals("Every day, 1 times", AlarmDao.me().getSummary(data.getLongExtra("_id_", -1)));

		// the input opens the editor again on the saved alarm
		in.putExtra("_id_", data.getLongExtra("_id_", -1));
		selects = views(start(AlarmEditActivity.class, in), ArraySingleSelectInput.class);
		// Reopened on the saved id, the end choice's second text view starts with "After", so the
		// saved end choice is shown again.
		assertTrue(views(selects.get(2), TextView.class).get(1).getText().toString().startsWith("After"));
	}

	@Test
	public void ringtonePickerReturnsLocalSound() {
		useFrameworkDb();
		// One media row with only a _data column.
		RowsProvider.columns = new String[] { "_data" };
		RowsProvider.rows = new Object[][] { { "/sdcard/Music/bell.mp3" } };
		Robolectric.setupContentProvider(RowsProvider.class, "media");
		SelectRingtoneActivity pick = start(SelectRingtoneActivity.class);
		SegmentedBar bar = (SegmentedBar) pick.findViewById(R.id.segmented_bar);
		// Segment 3 lists that sound; tapping row 0 and then bar item 0 returns the title "bell",
		// the file name from "/sdcard/Music/bell.mp3" without folder or extension, with type 500
		// and a positive id.
		bar.getChildAt(3).performClick();
		ListView list = views(pick, ListView.class).get(0);
		shadowOf(list).performItemClick(0);
		clickBar(pick, 0);
		Intent data = result(pick);
		assertEquals("bell", data.getStringExtra("_title_"));
		assertEquals(500, data.getIntExtra("_type_", 0));
		assertTrue(data.getLongExtra("_id_", -1) > 0);
	}

	@Test
	public void folderSelectorOpensTheTappedRow() throws Exception {
		// The start folder holds subfolders "b" and "Zed" and one file, and the selector runs in
		// folder mode.
		File start = new File(sd, "Music/a");
		new File(start, "b").mkdirs();
		new File(start, "Zed").mkdirs();
		new File(start, "file.txt").createNewFile();
		Intent in = new Intent(app(), FileSelector.class);
		in.putExtra(FileSelectorWrapper.SELECTION_MODE, FileSelectorWrapper.MODE_DIR);
		in.putExtra(FileSelectorWrapper.START_PATH, start.getPath());
		in.putExtra(FileSelectorWrapper.TITLE, "Folder");
		final FileSelector pick = start(FileSelector.class, in);
		final ListView list = pick.getListView();
		// Opening "b" and then "../" leads back to the start folder, so OK returns the start path.
		openRow(pick, list, "b", new File(start, "b"));
		openRow(pick, list, "../", start);
		pick.findViewById(R.id.okBtn).performClick();
		assertEquals(start.getPath(), result(pick).getStringExtra(FileSelectorWrapper.RESULT_PATH));
	}

	private void openRow(final FileSelector pick, final ListView list, String name, File dir) throws Exception {
		final TextView path = (TextView) pick.findViewById(R.id.path);
		// The path label reads the "location" string, ": ", then the folder's path.
		final String want = pick.getString(R.string.location) + ": " + dir.getPath();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(row(list, R.id.fdrowtext, name));
		await(() -> want.equals(path.getText().toString()));
	}

	@Test
	public void appPickerReturnsTheTappedApp() {
		// One launcher entry for the list to show; tapping it returns its package name and label.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.notes";
		info.activityInfo.name = "com.example.notes.Main";
		info.nonLocalizedLabel = "Notes";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, info);
		SelectAppActivity pick = start(SelectAppActivity.class);
		shadowOf(pick.getListView()).performItemClick(0);
		Intent data = result(pick);
		assertEquals("com.example.notes", data.getStringExtra("_pkg_"));
		assertEquals("Notes", data.getStringExtra("_name_"));
	}

	@Test
	public void contactsPickerReturnsTickedOnes() {
		RowsProvider.columns = new String[] { "display_name", "data1" };
		// Three contacts; rows 0 and 2 are ticked, so the result joins names and numbers with ";"
		// in row order: "Ann;Cy" and "111;333".
		RowsProvider.rows = new Object[][] { { "Ann", "111" }, { "Bob", "222" }, { "Cy", "333" } };
		Robolectric.setupContentProvider(RowsProvider.class, "com.android.contacts");
		SelectContactsActivity pick = start(SelectContactsActivity.class);
		shadowOf(pick.getListView()).performItemClick(0);
		shadowOf(pick.getListView()).performItemClick(2);
		clickBar(pick, 0);
		Intent data = result(pick);
		assertEquals("Ann;Cy", data.getStringExtra("_name_"));
		assertEquals("111;333", data.getStringExtra("_value_"));
	}

	@Test
	public void soundRecorderReturnsItsRecording() {
		SoundRecorder rec = start(SoundRecorder.class);
		// Record then stop; bar item 0 returns the recording's path, and the test checks that the
		// file exists on disk.
		rec.findViewById(R.id.recordButton).performClick();
		rec.findViewById(R.id.stopButton).performClick();
		clickBar(rec, 0);
		String path = result(rec).getStringExtra("_value_");
		assertTrue(new File(path).exists());
	}
}
