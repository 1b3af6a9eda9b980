/*
 * Robolectric tests that drive the left DirectoryBrowser through its menus and dialogs, then check
 * the files under root, the list rows, toasts, the FileClipBoard singleton and the result code of
 * the worker activity. The rows first asserted show that the shared fixture holds a folder a with
 * x.txt, plus b.txt and c.png; each test adds its own files first. A job that asks nothing is
 * finished with work(w). A job that raises a dialog is started with worker(w), answered through
 * waitFor and press, then finished with result(w, man).
 */
package org.welsalor.fmbase;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.DirectoryBrowser;

/** Copy, cut, paste, delete, rename, new folder and file (FileMan), zip and unzip. */
public class FileOpsTest extends FileTestBase {

	@Test
	public void copyThenPasteInTheSameFolderAndAnotherCutThenPaste() throws Exception {
		write(new File(root, "b.txt"), "new");
		write(new File(root, "a/b.txt"), "old");
		DirectoryBrowser w = left();
		// With nothing copied or cut, the paste command is not offered at all, so command returns
		// null.
		assertEquals(null, command(w, R.string.menu_paste));
		menu(w, "b.txt", R.string.menu_copy);
		tap(w, R.string.menu_paste);
		work(w);
		// Pasting into the folder the item came from does not raise a conflict; the duplicate gets
		// "(copy)" before its extension and the original stays.
		assertRows(w, "a", "b(copy).txt", "b.txt", "c.png");
		assertEquals("new", read(new File(root, "b(copy).txt")));

		menu(w, "b.txt", R.string.menu_copy);
		click(w, "a");
		assertRows(w, "b.txt", "x.txt");
		tap(w, R.string.menu_paste);
		Activity man = worker(w);
		waitFor(() -> dialog().isShowing() && text(dialog(), android.R.id.message).contains("b.txt"));
		press(BUTTON_POSITIVE); // replace it
		result(w, man);
		assertEquals("new", read(new File(root, "a/b.txt")));
		// The clipboard is empty after the paste, although the item was copied rather than cut.
		assertTrue(FileClipBoard.getInstance().isEmpty());

		w.onBackPressed();
		assertRows(w, "a", "b(copy).txt", "b.txt", "c.png");
		menu(w, "c.png", R.string.menu_cut);
		click(w, "a");
		assertRows(w, "b.txt", "x.txt");
		tap(w, R.string.menu_paste);
		work(w);
		assertRows(w, "b.txt", "c.png", "x.txt");
		// The cut moves the file: it now shows in a and no longer exists in root.
		assertFalse(new File(root, "c.png").exists());
	}

	@Test
	public void deleteOneFromTheMenuAndManyInEditMode() throws Exception {
		DirectoryBrowser w = left();
		menu(w, "a", R.string.menu_delete);
		// A folder gets its own delete message, and the check on a/x.txt shows its contents go
		// with it.
		assertEquals(w.getString(R.string.alert_dialog_delete_dir), text(dialog(), android.R.id.message));
		press(BUTTON_POSITIVE);
		work(w);
		assertRows(w, "b.txt", "c.png");
		assertFalse(new File(root, "a/x.txt").exists());
		assertEquals(w.getString(R.string.delete_file_success), ShadowToast.getTextOfLatestToast());

		tap(w, R.string.menu_edit);
		assertRows(w, "b.txt", "c.png");
		click(w, "b.txt");
		click(w, "c.png");
		tap(w, R.string.menu_delete);
		press(BUTTON_POSITIVE);
		work(w);
		assertRows(w);
		// Deleting every selected row leaves the list empty and also ends edit mode.
		assertFalse(w.isEditMode());
	}

	@Test
	public void deleteManySkipsAnItemAlreadyGone() throws Exception {
		DirectoryBrowser w = left();
		tap(w, R.string.menu_edit);
		click(w, "a");
		click(w, "b.txt");
		click(w, "c.png");
		// Both a and c.png must still be deleted, so the missing middle item does not stop the
		// job.
		new File(root, "b.txt").delete(); // removed by another app
		tap(w, R.string.menu_delete);
		press(BUTTON_POSITIVE);
		work(w);
		assertFalse(new File(root, "a").exists());
		assertFalse(new File(root, "c.png").exists());
	}

	@Test
	public void aCutWhoseCopyFailsKeepsItsSource() throws Exception {
		write(new File(root, "b.txt"), "keep");
		// Because a directory holds the target name, the copy fails even after the user agrees to
		// replace. The cut must then leave its source, so the file still reads "keep".
		new File(root, "a/b.txt").mkdir(); // a folder of the same name: the copy can't be written
		DirectoryBrowser w = left();
		menu(w, "b.txt", R.string.menu_cut);
		click(w, "a");
		tap(w, R.string.menu_paste);
		Activity man = worker(w);
		waitFor(() -> dialog().isShowing() && text(dialog(), android.R.id.message).contains("b.txt"));
		press(BUTTON_POSITIVE); // replace it
		result(w, man);
		assertEquals("keep", read(new File(root, "b.txt")));
	}

	@Test
	public void aFolderCutKeepsTheChildItCouldNotCopy() throws Exception {
		write(new File(root, "a/x.txt"), "xx");
		write(new File(root, "a/y.txt"), "yy");
		write(new File(root, "a/s/z.txt"), "zz");
		// Two questions follow: first about the folder a already in d, then a per-file conflict,
		// recognised by its dlg_conflict_cb checkbox, for x.txt.
		new File(root, "d/a/x.txt").mkdirs(); // a folder of the same name: x.txt can't be written
		DirectoryBrowser w = left();
		menu(w, "a", R.string.menu_cut);
		click(w, "d");
		tap(w, R.string.menu_paste);
		Activity man = worker(w);
		waitFor(() -> dialog().isShowing());
		press(BUTTON_POSITIVE); // replace the folder
		waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.dlg_conflict_cb) != null);
		press(BUTTON_POSITIVE); // replace x.txt
		result(w, man);
		// Only the child that failed stays behind: y.txt and the subfolder s move, while a
		// survives in root because it still holds x.txt.
		assertEquals("xx", read(new File(root, "a/x.txt")));
		assertEquals("yy", read(new File(root, "d/a/y.txt")));
		assertEquals("zz", read(new File(root, "d/a/s/z.txt")));
		assertFalse(new File(root, "a/y.txt").exists());
		assertFalse(new File(root, "a/s").exists());
	}

	@Test
	public void noForAllSkipsTheLaterConflictsToo() throws Exception {
		write(new File(root, "a/y.txt"), "yy");
		write(new File(root, "d/a/x.txt"), "old");
		write(new File(root, "d/a/y.txt"), "old");
		DirectoryBrowser w = left();
		menu(w, "a", R.string.menu_copy);
		click(w, "d");
		tap(w, R.string.menu_paste);
		Activity man = worker(w);
		waitFor(() -> dialog().isShowing());
		press(BUTTON_POSITIVE); // copy into the folder
		waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.dlg_conflict_cb) != null);
		((CheckBox) dialog().findViewById(R.id.dlg_conflict_cb)).setChecked(true);
		press(AlertDialog.BUTTON_NEUTRAL); // keep it, and the same for all
		result(w, man);
		assertEquals("old", read(new File(root, "d/a/x.txt")));
		assertEquals("old", read(new File(root, "d/a/y.txt")));
	}

	@Test
	public void aPasteWhoseClipboardOrDestinationIsGoneEndsCancelled() throws Exception {
		new File(root, "a/s").mkdir();
		DirectoryBrowser w = left();
		menu(w, "b.txt", R.string.menu_copy);
		click(w, "a");
		tap(w, R.string.menu_paste);
		// Clearing the clipboard after the paste tap means the worker finds nothing to paste, and
		// it ends with RESULT_CANCELED.
		FileClipBoard.getInstance().clear(); // lost with the process before FileMan starts again
		Activity man = work(w);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(man).getResultCode());

		menu(w, "x.txt", R.string.menu_copy);
		click(w, "s");
		tap(w, R.string.menu_paste);
		// Here the destination folder disappears instead, between the paste tap and the worker.
		new File(root, "a/s").delete(); // removed by another app
		man = worker(w);
		// The latest wake lock is captured so the test can wait until the cancelled job releases
		// it; waitFor allows the release to lag behind the result.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		result(w, man);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(man).getResultCode());
		waitFor(() -> !lock.isHeld());
	}

	@Test
	public void renameChecksTheNameThenRenames() throws Exception {
		write(new File(root, "d.txt"), "");
		DirectoryBrowser w = left();
		assertRows(w, "a", "b.txt", "c.png", "d.txt");
		menu(w, "b.txt", R.string.menu_rename);
		// Each pair holds a typed name and the string field whose text the toast must show; the
		// field is looked up by reflection. ".txt" counts as empty, like "", and the dialog
		// reopens after each bad name.
		String[][] bad = {{"", "nameempty"}, {".txt", "nameempty"}, {"b?.txt", "namebad"}};
		for (String[] name : bad) {
			enter(name[0]);
			assertEquals(name[1], w.getString(R.string.class.getField(name[1]).getInt(null)),
					ShadowToast.getTextOfLatestToast());
			assertTrue(dialog().isShowing()); // asked again
		}
		enter("d.txt");
		assertEquals(w.getString(R.string.dlg_rename_msg_file_existed), text(dialog(), android.R.id.message));
		// Pressing positive on the name-taken message returns to name entry instead of renaming.
		press(BUTTON_POSITIVE);
		String longName = new String(new char[90]).replace('\0', 'n');
		// The 85 characters kept have lost ".txt", so the change-of-extension question appears
		// before the rename runs.
		enter(longName); // the field takes 85 characters at most
		assertEquals(w.getString(R.string.dlg_rename_msg_change_ext), text(dialog(), android.R.id.message));
		press(BUTTON_POSITIVE);
		work(w);
		assertTrue(new File(root, longName.substring(0, 85)).exists());

		menu(w, "d.txt", R.string.menu_rename);
		enter("e.txt");
		work(w);
		assertFalse(new File(root, "d.txt").exists());
		// The row for the renamed file must show the new name through its adapter item, not only
		// exist on disk.
		ListView list = w.mFileList;
		assertEquals("e.txt", ((org.welsalor.fmbase.adapter.FileItem) list.getAdapter().getItem(
				rowOf(list, "e.txt"))).getText());
	}

	@Test
	public void aFailedRenameLeavesThePendingCopyAsItWas() throws Exception {
		DirectoryBrowser w = left();
		menu(w, "b.txt", R.string.menu_copy);
		menu(w, "c.png", R.string.menu_rename);
		enter("d.png");
		// The rename target is deleted after the name is confirmed, so the job itself must fail.
		new File(root, "c.png").delete(); // gone before FileMan renames it
		Activity man = work(w);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(man).getResultCode());
		assertEquals(w.getString(R.string.rename_file_fail), ShadowToast.getTextOfLatestToast());
		// The pending copy of b.txt survives the failed rename unchanged.
		assertEquals(Arrays.asList(new File(root, "b.txt")), FileClipBoard.getInstance().getItemsInList());
	}

	@Test
	public void newFolderAndNewFilesFromTemplates() throws Exception {
		// Gives /mnt/sdcard a ShadowStatFs entry before any new entry is created.
		ShadowStatFs.registerStats("/mnt/sdcard", 1000, 1000, 1000);
		DirectoryBrowser w = left();
		tap(w, R.string.menu_new);
		// Position 0 of the type list is a folder, and its name field is prefilled with the
		// default folder name.
		dialog().getListView().performItemClick(null, 0, 0);
		assertEquals(w.getString(R.string.default_dir_name), text(dialog(), R.id.filename_edit));
		press(BUTTON_POSITIVE);
		work(w);
		assertTrue(new File(root, "New folder").isDirectory());

		// The arrays are indexed by list position. For example, position 2 with name "x" must
		// yield x.xls holding the bytes of tempexcel. A 0 template means an empty file; position 4
		// adds .txt, and position 5 keeps "o.dat" as typed.
		int[] templates = {0, R.raw.tempword, R.raw.tempexcel, R.raw.temppowerpoint, 0, 0};
		String[] names = {null, "w", "x", "p", "t", "o.dat"};
		String[] files = {null, "w.doc", "x.xls", "p.ppt", "t.txt", "o.dat"};
		for (int type = 1; type <= 5; type++) {
			tap(w, R.string.menu_new);
			dialog().getListView().performItemClick(null, type, type);
			enter(names[type]);
			work(w);
			File made = new File(root, files[type]);
			assertTrue(files[type], made.isFile());
			byte[] expected = new byte[0];
			if (templates[type] != 0) {
				try (InputStream in = w.getResources().openRawResource(templates[type])) {
					expected = in.readAllBytes();
				}
			}
			assertArrayEquals(files[type], expected, Files.readAllBytes(made.toPath()));
		}
		// each new entry is added at the end of the list, to be seen
		assertRows(w, "a", "b.txt", "c.png", "New folder", "w.doc", "x.xls", "p.ppt", "t.txt", "o.dat");

		tap(w, R.string.menu_new);
		dialog().getListView().performItemClick(null, 1, 1);
		enter("v");
		// A directory of the target name appears before the job runs, so creating the file ends
		// cancelled.
		new File(root, "v.doc").mkdir(); // made by another app meanwhile
		assertEquals(Activity.RESULT_CANCELED, shadowOf(work(w)).getResultCode());
	}

	@Test
	public void compressAFolderThenDecompressZipAndGz() throws Exception {
		// The gzip archive prepared here is decompressed near the end of the test.
		try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(root, "n.txt.gz")))) {
			gz.write("gz".getBytes("UTF-8"));
		}
		DirectoryBrowser w = left();
		menu(w, "a", R.string.menu_compress);
		// The suggested archive name is the folder name plus ".zip".
		assertEquals("a.zip", text(dialog(), R.id.filename_edit));
		press(BUTTON_POSITIVE);
		work(w);
		File zip = new File(root, "a.zip");
		assertEquals(w.getString(R.string.new_zip_file, zip.getPath()), ShadowToast.getTextOfLatestToast());
		List<String> entries = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> entries.add(e.getName()));
		}
		// The archive holds a directory entry followed by its one file.
		assertEquals(Arrays.asList("a/", "a/x.txt"), entries);

		write(new File(root, "a/x.txt"), "changed");
		menu(w, "a.zip", R.string.menu_decompress);
		Activity unzip = worker(w);
		// The overwrite question names the clashing entry at the start of its message.
		waitFor(() -> dialog().isShowing() && text(dialog(), android.R.id.message).startsWith("x.txt"));
		press(BUTTON_POSITIVE); // overwrite it
		result(w, unzip);
		// After the overwrite x.txt is empty again, matching the archived copy rather than
		// "changed".
		assertEquals("", read(new File(root, "a/x.txt")));

		menu(w, "n.txt.gz", R.string.menu_decompress);
		work(w);
		// Decompressing n.txt.gz drops the .gz suffix and restores the written text.
		assertEquals("gz", read(new File(root, "n.txt")));

		// The list is scrolled back to its first row, so the menu can be opened on a.
		w.mFileList.setSelection(0);
		idle();
		// Over an existing archive it asks first; left and brought back, it asks again, and
		// confirming both runs the job once.
		menu(w, "a", R.string.menu_compress);
		press(BUTTON_POSITIVE);
		Activity again = worker(w);
		AlertDialog asked = dialog();
		leaveAndReturn(again);
		press(BUTTON_POSITIVE);
		// The dialog shown before leaving is clicked too, after the fresh one is confirmed; the
		// single success toast is the outcome checked.
		asked.getButton(BUTTON_POSITIVE).performClick();
		result(w, again);
		assertEquals(w.getString(R.string.new_zip_file, zip.getPath()), ShadowToast.getTextOfLatestToast());
	}
}
