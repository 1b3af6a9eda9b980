/*
 * Drives the left DirectoryBrowser window through simulated user actions under Robolectric and
 * checks what it lists, shows and starts. Each test begins with left(), which launches the main
 * screen and opens the left tab's window on the storage root, listed as a, b.txt and c.png. The
 * inherited helpers click rows, open context menus, tap command bar buttons and press dialog
 * buttons, and each runs the main looper afterwards. Jobs the window hands to a worker activity,
 * such as deletion, are run to their end with work() before the list is checked again.
 */
package org.welsalor.fmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.DirectoryBrowser;
import org.welsalor.fmbase.util.FileUtil;

/** Browsing, search, sort, edit mode, attributes and send in the left window. */
public class BrowseTest extends FileTestBase {

	@Test
	public void browseUpBackOpenAndQuit() throws Exception {
		// Adds a subfolder so that a lists a folder before its file and the walk can go two levels
		// deep.
		new File(root, "a/d").mkdir();
		DirectoryBrowser w = left();
		// The location bar shows the absolute folder path with a trailing slash.
		assertEquals(root.getAbsolutePath() + "/", w.mLocation.getText().toString());
		click(w, "a");
		assertRows(w, "d", "x.txt");
		click(w, "d");
		// An empty folder lists no rows.
		assertRows(w);
		assertEquals(root.getAbsolutePath() + "/a/d/", w.mLocation.getText().toString());
		// Back walks one step down the location history and returns to a, rather than leaving the
		// window.
		w.onBackPressed();
		assertRows(w, "d", "x.txt");
		tap(w, R.string.up);
		assertRows(w, "a", "b.txt", "c.png");
		// At the storage root the Up button is no longer on the command bar, so command() finds
		// nothing for its label.
		assertEquals(null, command(w, R.string.up));

		// Tapping a file opens it with an ACTION_VIEW Intent that carries its file Uri and the
		// MIME type got from its extension.
		click(w, "b.txt");
		Intent view = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(root, "b.txt")), view.getData());
		assertEquals("text/plain", view.getType());

		// With no location left to go back to, the first Back only shows a toast and keeps the
		// window open; the second Back finishes it.
		w.onBackPressed();
		assertEquals(w.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}

	/**
	 * Opens the search dialog from the command bar, types the query and confirms it with the
	 * positive button.
	 */
	private void search(DirectoryBrowser w, String query) {
		tap(w, R.string.menu_search);
		((EditText) dialog().findViewById(R.id.query)).setText(query);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void searchTheStorageOrTheFolderAndBackRerunsIt() throws Exception {
		new File(root, "a/xd").mkdir();
		DirectoryBrowser w = left();
		// The uppercase query X matches lowercase names, so matching ignores case, and from the
		// root the results come from several folders: a/xd, b.txt and a/x.txt.
		search(w, "X");
		assertRows(w, "xd", "b.txt", "x.txt");
		// In search mode the location bar ends with the formatted search label plus a slash
		// instead of a folder path.
		assertTrue(w.mLocation.getText().toString().endsWith(w.getString(R.string.hb_search_fmt, "X") + "/"));
		click(w, "xd");
		assertRows(w);
		// Back from a folder opened out of the results reruns the search and lists it again; a
		// second Back leaves search for the folder browsed before it.
		w.onBackPressed();
		assertRows(w, "xd", "b.txt", "x.txt");
		w.onBackPressed();
		assertRows(w, "a", "b.txt", "c.png");

		click(w, "a");
		assertRows(w, "xd", "x.txt");
		tap(w, R.string.menu_search);
		// Inside a, the dialog preselects searching the current folder, so the query d finds only
		// a/xd.
		assertTrue(((RadioButton) dialog().findViewById(R.id.searchLocal)).isChecked());
		((EditText) dialog().findViewById(R.id.query)).setText("d");
		press(AlertDialog.BUTTON_POSITIVE);
		assertRows(w, "xd");
	}

	@Test
	public void aFileDeletedFromTheSearchResultsLeavesThem() throws Exception {
		DirectoryBrowser w = left();
		search(w, "b");
		assertRows(w, "b.txt");
		// The delete is confirmed in a dialog and carried out by a worker that work() runs to its
		// end.
		menu(w, "b.txt", R.string.menu_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		work(w);
		// After the job the results are read again, so the deleted file is gone while the window
		// stays in search mode and shows the find-nothing message.
		assertRows(w);
		assertTrue(w.isSearchMode());
		assertEquals(w.getString(R.string.find_nothing), ((TextView) w.findViewById(R.id.emptyMessage)).getText());
	}

	@Test
	public void searchWithOver10000ResultsWarnsAndShowsThem() throws Exception {
		new File(root, "many").mkdir();
		// The bound is inclusive, so i runs from 0 to 10001 and makes 10002 files, m0 through
		// m10001, in one folder.
		for (int i = 0; i <= 10001; i++) {
			new File(root, "many/m" + i).createNewFile();
		}
		DirectoryBrowser w = left();
		search(w, "m");
		// The search finishes off the main thread, so the test polls until the window is in search
		// mode with an adapter set.
		waitFor(() -> w.isSearchMode() && w.mFileList.getAdapter() != null);
		assertEquals(w.getString(R.string.search_result_toomach), ShadowToast.getTextOfLatestToast());
		// Along with the warning toast, the list holds 10001 rows for the 10002 matching files.
		assertEquals(10001, w.mFileList.getAdapter().getCount());
	}

	@Test
	public void sortByNameInPinyinOrderOrBySizeDescending() throws Exception {
		// Contents of 3, 1 and 2 bytes give each name its own size, so the size order differs from
		// the name order.
		write(new File(root, "s/\u5f20.txt"), "zzz"); // zhang
		write(new File(root, "s/\u674e.txt"), "l");   // li
		write(new File(root, "s/\u738b.txt"), "ww");  // wang
		DirectoryBrowser w = left();
		click(w, "s");
		// The default name sort follows pinyin, li, wang, zhang, not code point order, which would
		// put zhang first.
		assertRows(w, "\u674e.txt", "\u738b.txt", "\u5f20.txt");
		tap(w, R.string.sort);
		// Picks the second entry of the sort dialog; after the negative button the rows come
		// largest first, 3, 2 and then 1 byte.
		dialog().getListView().performItemClick(null, 1, 1);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertRows(w, "\u5f20.txt", "\u738b.txt", "\u674e.txt");
		assertEquals(FileUtil.getFileSizeString(w, 3), // the size is shown while sorting by it
				((TextView) row(w, "\u5f20.txt").findViewById(R.id.right)).getText().toString());
		// The choice is kept in FMBaseConfig for the left window as sort key 1 with the sort flag
		// false.
		assertEquals(1, FMBaseConfig.me().getLeftWindowSortBy());
		assertFalse(FMBaseConfig.me().getLeftWindowSortFlag());
	}

	@Test
	public void editModeMarksOneAllOrNoneThenCancels() throws Exception {
		DirectoryBrowser w = left();
		FileClipBoard clip = FileClipBoard.getInstance();
		tap(w, R.string.menu_edit);
		assertTrue(w.isEditMode());
		waitFor(() -> w.mFileList.getAdapter() != null && row(w, "b.txt") != null);
		// In edit mode a row tap marks the file in the shared FileClipBoard instead of opening it.
		click(w, "b.txt");
		assertEquals(Arrays.asList(new File(root, "b.txt")), clip.getItemsInList());
		tap(w, R.string.btn_txt_markall);
		// Mark all adds every row of the root, three entries.
		assertEquals(3, clip.getSize());
		tap(w, R.string.btn_txt_unmarkall);
		assertTrue(clip.isEmpty());
		// After unmark all, the mark-all button is still on the bar.
		assertNotNull(command(w, R.string.btn_txt_markall));
		click(w, "c.png");
		// Cancel leaves edit mode and empties the clipboard even though c.png was marked.
		tap(w, R.string.cancle);
		assertFalse(w.isEditMode());
		assertTrue(clip.isEmpty());
	}

	@Test
	public void editModeCancelledInSearchResultsGoesBackToThem() throws Exception {
		new File(root, "a/xd").mkdir();
		DirectoryBrowser w = left();
		search(w, "x");
		assertRows(w, "xd", "b.txt", "x.txt");
		tap(w, R.string.menu_edit);
		waitFor(() -> w.isEditMode() && row(w, "xd") != null);
		click(w, "b.txt");
		tap(w, R.string.cancle);
		// Cancelling edit mode returns to the results only after queued work runs, so the test
		// waits for search mode.
		waitFor(w::isSearchMode);
		assertTrue(FileClipBoard.getInstance().isEmpty());
		// The rows are still the search results: tapping xd opens a/xd itself.
		click(w, "xd");
		assertRows(w);
		assertEquals(new File(root, "a/xd"), w.mCurDir);
	}

	@Test
	public void attributesOfAFolderAndAFile() throws Exception {
		// Folder a now holds the 5-byte x.txt and one empty subfolder, d.
		write(new File(root, "a/x.txt"), "12345");
		new File(root, "a/d").mkdir();
		DirectoryBrowser w = left();
		menu(w, "a", R.string.menu_disattri);
		AlertDialog d = dialog();
		// The folder figures are computed in the background; once one subfile is shown, the dialog
		// also shows one subfolder and a total of 5 bytes, formatted by the same helper the window
		// uses.
		waitFor(() -> text(d, R.id.subfile).equals("1"));
		assertEquals("a", text(d, R.id.filename));
		assertEquals("1", text(d, R.id.subdir));
		assertEquals(FileUtil.getFileSizeString(w, 5), text(d, R.id.totalsize));
		press(AlertDialog.BUTTON_POSITIVE);

		menu(w, "b.txt", R.string.menu_disattri);
		// For a file the dialog shows its type row, with a label chosen from the extension.
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.fa_tr_file_type).getVisibility());
		assertEquals(w.getString(R.string.txt_file), text(dialog(), R.id.filetype));
	}

	@Test
	public void sendAFileThroughTheChooser() throws Exception {
		DirectoryBrowser w = left();
		// Send wraps an ACTION_SEND Intent in a chooser whose title names the file; the inner
		// Intent carries the file's Uri as its stream and its MIME type.
		menu(w, "b.txt", R.string.menu_send);
		Intent chooser = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(w.getString(R.string.dlg_share_title_fmt, "b.txt"),
				chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(Uri.fromFile(new File(root, "b.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
