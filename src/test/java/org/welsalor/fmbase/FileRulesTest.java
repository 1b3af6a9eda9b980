/*
 * Checks the rules the file jobs rest on, some through plain calls on FileUtil, FileClipBoard,
 * LocationHistory and FileComparatorFactory, and some through the left window. The plain calls
 * cover name checks and extensions, the clipboard's validity events, the history's order, and the
 * comparator for each sort key. The window tests cover history surviving recreation, paste into a
 * folder's parent or into the folder itself, unzip entry paths, a taken new name and unmounted
 * storage. Window tests start from left() and use work() to run a job's worker and hand its result
 * back before the list is read.
 */
package org.welsalor.fmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.DirectoryBrowser;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileUtil;

/** The rules the file jobs rest on: names, clipboard, location history, sorting, paste, storage. */
public class FileRulesTest extends FileTestBase {

	@Test
	public void namesAndExtensions() {
		// Each of these is refused: the empty name, and names holding a slash, backslash, colon,
		// asterisk, question mark, double quote, angle bracket, bar or tab.
		for (String bad : new String[] {"", "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "a\tb"}) {
			assertFalse(bad, FileUtil.isNameUseable(bad, false));
		}
		assertTrue(FileUtil.isNameUseable("a b.c (1)", false));
		// With the second argument true, .. is refused as well.
		assertFalse(FileUtil.isNameUseable("..", true));
		// The name splits at the last dot: .txt has an empty base and a.tar.gz keeps a.tar.
		// getExtension keeps the dot and the case, while the dotless form lowercases and looks
		// only at the last path segment, so /x.y/a has no extension.
		assertEquals("", FileUtil.getFileNameWithoutExt(".txt"));
		assertEquals("a.tar", FileUtil.getFileNameWithoutExt("a.tar.gz"));
		assertEquals(".Gz", FileUtil.getExtension("a.tar.Gz"));
		assertEquals("", FileUtil.getExtension("a"));
		assertEquals("gz", FileUtil.getExtensionWithoutDot("/x.y/a.tar.GZ"));
		assertEquals("", FileUtil.getExtensionWithoutDot("/x.y/a"));
		// b.txt already exists in root, so the default name for b with .txt gets the suffix (1).
		assertEquals("b(1).txt", FileUtil.getDefaultFileName(root, "b", ".txt"));
		assertEquals("image/png", FileUtil.getMimeTypeOfFile(new File("C.PNG")));
		assertEquals("*/*", FileUtil.getMimeTypeOfFile(new File("c.unknown")));
		assertEquals("folder", FileUtil.getMimeTypeOfFile(root));
	}

	@Test
	public void clipBoardTellsWhenItsDataTurnsValidOrNot() {
		FileClipBoard clip = FileClipBoard.getInstance();
		List<Boolean> heard = new ArrayList<>();
		// The expected events are true, false, true, false. Adding to the empty clipboard fires
		// true, the duplicate add returns false and fires nothing, and neither setOperation call
		// fires anything. Removing the only file fires false, then the re-add fires true and clear
		// fires false.
		FileClipBoard.setOnValidChangeListener(valid -> heard.add(valid));
		File b = new File(root, "b.txt");
		assertTrue(clip.addFile(b));
		assertFalse(clip.addFile(b));
		clip.setOperation(1);
		clip.setOperation(2);
		// This list keeps b after the removal below, so getItemsInList hands out a separate list.
		List<File> items = clip.getItemsInList();
		assertTrue(clip.removeFile(b));
		assertEquals(Arrays.asList(b), items);
		clip.addFile(b);
		clip.clear();
		// clear also resets the operation to 0.
		assertEquals(0, clip.getOperation());
		assertEquals(Arrays.asList(true, false, true, false), heard);
		// The listener is set through a static method, so it is reset here before later tests run.
		FileClipBoard.setOnValidChangeListener(null);
	}

	@Test
	public void theLocationHistoryOutlivesTheWindowAndBackWalksIt() throws Exception {
		new File(root, "a/d").mkdir();
		DirectoryBrowser w = left();
		click(w, "a");
		assertRows(w, "d", "x.txt");
		click(w, "d");
		assertRows(w);
		// Recreating the window, as after a rotation, keeps both its folder and its history, so
		// Back still walks from a/d to a and then to the root.
		DirectoryBrowser again = (DirectoryBrowser) recreate(w);
		waitFor(() -> again.mCurDir != null);
		assertEquals(new File(root, "a/d"), again.mCurDir);
		assertEquals(root.getAbsolutePath() + "/a/d/", again.mLocation.getText().toString());
		again.onBackPressed();
		assertRows(again, "d", "x.txt");
		again.onBackPressed();
		assertRows(again, "a", "b.txt", "c.png");

		LocationHistory h = new LocationHistory();
		// pushLoc puts a location at the current end and pushLocLast at the far end: 1 gives [1],
		// 0 gives [1, 0], and 2 gives [2, 1, 0]. An Intent with no extras leaves that list as it
		// is.
		h.pushLoc(new Location(1, "/r/a"));
		h.pushLocLast(new Location(0, "/r"));
		h.pushLoc(new Location(2, "/r", "q"));
		h.getHistoryFromIntent(new android.content.Intent());
		// A Location prints as type:path, with :query added when it has one.
		assertEquals("[2:/r:q, 1:/r/a, 0:/r]", list(h).toString());
		// Four rollbacks over three entries leave no current location.
		h.rollBack();
		h.rollBack();
		h.rollBack();
		h.rollBack();
		assertNull(h.getCurLoc());
	}

	private static List<String> list(LocationHistory h) {
		List<String> out = new ArrayList<>();
		h.getIterator().forEachRemaining(l -> out.add(l.toString()));
		return out;
	}

	/**
	 * Creates each name under external storage, as a folder when it has no dot and otherwise as a
	 * file holding its own name, so a new file's size equals its name's length. Files already
	 * there keep their content. The FileItems are then sorted by the factory's comparator and
	 * their labels returned.
	 */
	private static List<String> sort(int by, boolean asc, String... names) throws Exception {
		List<FileItem> items = new ArrayList<>();
		for (String name : names) {
			File f = new File(Environment.getExternalStorageDirectory(), name);
			if (!name.contains(".")) {
				f.mkdir();
			} else if (!f.exists()) {
				write(f, name);
			}
			items.add(FileUtil.createFileItem(RuntimeEnvironment.getApplication(), f));
		}
		Collections.sort(items, FileComparatorFactory.createComparator(RuntimeEnvironment.getApplication(), by, asc));
		List<String> out = new ArrayList<>();
		for (FileItem it : items) {
			out.add(it.getText());
		}
		return out;
	}

	@Test
	public void sortOrders() throws Exception {
		// Ascending by name: Latin names compare without case, uppercase first on a tie (Ab before
		// ab), and a prefix before its extensions (ab before abc). The Chinese names come last in
		// pinyin order, wang before zhang. The descending call gives exactly the reverse.
		assertEquals(Arrays.asList("Ab.txt", "ab.txt", "abc.txt", "B.txt", "\u738b.txt", "\u5f20.txt"),
				sort(0, true, "\u5f20.txt", "B.txt", "abc.txt", "\u738b.txt", "Ab.txt", "ab.txt"));
		assertEquals(Arrays.asList("\u5f20.txt", "\u738b.txt", "B.txt", "abc.txt", "ab.txt", "Ab.txt"),
				sort(0, false, "ab.txt", "\u738b.txt", "B.txt", "\u5f20.txt", "abc.txt", "Ab.txt"));
		// size, then name; type: files before folders, then the type's label, then name
		assertEquals(Arrays.asList("B.txt", "d.png", "ab.txt"), sort(1, true, "ab.txt", "d.png", "B.txt"));
		// In the size case above, B.txt and d.png both hold 5 bytes and ab.txt holds 6, so the tie
		// is broken by name. Here the two PNG files come before the text file and the folder d
		// comes last.
		assertEquals(Arrays.asList("c.png", "z.png", "b.txt", "d"), sort(2, true, "d", "z.png", "b.txt", "c.png"));
		new File(root, "b.txt").setLastModified(1000000000000L);
		// An old modification time on b.txt puts it before c.png in the ascending date order.
		assertEquals(Arrays.asList("b.txt", "c.png"), sort(3, true, "c.png", "b.txt"));
		// Sort key 4 has no comparator, so the factory returns null.
		assertNull(FileComparatorFactory.createComparator(RuntimeEnvironment.getApplication(), 4, true));
	}

	@Test
	public void pasteRefusesAFolderIntoItselfAndNamesCopiesInItsParent() throws Exception {
		// Copying a and pasting into the root it lives in, done twice, names the copies a(copy)
		// and then a(copy1), each with a's contents.
		DirectoryBrowser w = left();
		menu(w, "a", R.string.menu_copy);
		tap(w, R.string.menu_paste);
		work(w);
		menu(w, "a", R.string.menu_copy);
		tap(w, R.string.menu_paste);
		work(w);
		assertRows(w, "a", "a(copy)", "a(copy1)", "b.txt", "c.png");
		assertTrue(new File(root, "a(copy1)/x.txt").exists());

		// a is cut and then opened; pasting into a itself is refused with a toast, and no worker
		// is started.
		menu(w, "a", R.string.menu_cut);
		click(w, "a");
		tap(w, R.string.menu_paste);
		assertEquals(w.getString(R.string.cantCutForSame), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w).peekNextStartedActivityForResult());
		// Back in the root the cut is still held on the clipboard.
		w.onBackPressed();
		assertRows(w, "a", "a(copy)", "a(copy1)", "b.txt", "c.png");
		tap(w, R.string.menu_paste); // a cut into its own folder leaves it there
		work(w);
		assertTrue(new File(root, "a/x.txt").exists());
	}

	@Test
	public void unzipSkipsEntriesThatLeaveTheArchivesFolder() throws Exception {
		// The archive holds one entry that climbs out of its folder with ../ and one inside a
		// subfolder.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "a/z.zip")))) {
			for (String entry : new String[] {"../up.txt", "in/y.txt"}) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(1);
			}
		}
		DirectoryBrowser w = left();
		click(w, "a");
		assertRows(w, "x.txt", "z.zip");
		menu(w, "z.zip", R.string.menu_decompress);
		work(w);
		// Only the inner entry is written, into a/in; nothing appears in root for the ../ entry.
		assertTrue(new File(root, "a/in/y.txt").exists());
		assertFalse(new File(root, "up.txt").exists());
	}

	@Test
	public void newFolderRefusesATakenName() throws Exception {
		DirectoryBrowser w = left();
		tap(w, R.string.menu_new);
		// Picks the first item of the new menu and enters the existing name b.txt; a toast
		// explains the clash, the name dialog stays open, and no worker starts.
		dialog().getListView().performItemClick(null, 0, 0);
		enter("b.txt");
		assertEquals(w.getString(R.string.dlg_error_msg_existed_foler), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing()); // asked again
		assertNull(shadowOf(w).peekNextStartedActivityForResult());
	}

	@Test
	public void unmountedStorageIsToldAndBackQuits() throws Exception {
		// With storage unmounted, the window shows the unmounted message in error mode and needs
		// two Back presses to finish.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		main = launch(new android.content.Intent(android.content.Intent.ACTION_MAIN));
		DirectoryBrowser w = open("left");
		assertEquals(w.getString(R.string.sd_unmounted), ((android.widget.TextView) w.findViewById(R.id.emptyMessage)).getText().toString());
		assertTrue(w.isInErrorMode());
		w.onBackPressed();
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}
}
