/*
 * Tests the bookmark, history and category windows, and thumbnail loading in the left window.
 * Media answers MediaStore queries by walking the files under external storage, so the category
 * and thumbnail tests register it under the media authority and see exactly the files they create.
 * Bookmarks and history are filled through actions in the left window and then read back in their
 * own windows, which are opened from the launcher's tabs. The category test clears the category
 * classes' static fields first so the grid counts afresh.
 */
package org.welsalor.fmbase;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.welsalor.fm.activity.DirectoryBrowser;
import org.welsalor.fmbase.activity.BookmarkFileBrowser;
import org.welsalor.fmbase.activity.CategoryFileBrowser;
import org.welsalor.fmbase.activity.HistoryFileBrowser;
import org.welsalor.fmbase.adapter.FileCategoryAdapter;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.category.AbstractFileCategory;
import org.welsalor.fmbase.category.FileCategory;
import org.welsalor.fmbase.db.CategoryDao;
import org.welsalor.fmbase.db.HistoryDao;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.ThumbnailService;
import org.welsalor.gdbase.RowsProvider;

/** The bookmark, history and category windows, and thumbnails. */
public class WindowsTest extends FileTestBase {

	/** MediaStore over external storage: rows (_id, _data) of a kind, a MIME type or a path. */
	public static class Media extends RowsProvider {
		/**
		 * Rows are the files whose MIME type fits the kind named in the URI. For the file kind, a
		 * row matches when its MIME type is among the selection args and the where clause is
		 * ignored. Otherwise the type must start with the kind, and then a null where keeps every
		 * match, an exact _data='path' keeps that file, and a _data like 'dir/ prefix keeps files
		 * whose parent is that folder.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The second path segment names the kind, with images made singular to match the MIME
			// prefix: images becomes image/, audio becomes audio/.
			String kind = uri.getPathSegments().get(1).replace("images", "image") + "/";
			MatrixCursor c = new MatrixCursor(columns);
			List<File> files = new ArrayList<>();
			walk(Environment.getExternalStorageDirectory(), files);
			for (File f : files) {
				String mime = FileUtil.getMimeTypeOfFile(f);
				String row = "_data='" + f.getPath() + "'";
				if (kind.equals("file/") ? Arrays.asList(args).contains(mime) : mime.startsWith(kind)
						&& (where == null || where.equals(row) || where.startsWith("_data like '"
								+ f.getParent() + "/"))) {
					// A one-column projection gets only the path; otherwise a row is (_id, _data),
					// with _id the file's 1-based position in the walk.
					c.addRow(columns.length == 1 ? new Object[] {f.getPath()}
							: new Object[] {files.indexOf(f) + 1, f.getPath()});
				}
			}
			return c;
		}

		/**
		 * Collects every file and folder depth first, each folder before its contents.
		 */
		private static void walk(File dir, List<File> files) {
			for (File f : dir.listFiles()) {
				files.add(f);
				if (f.isDirectory()) {
					walk(f, files);
				}
			}
		}
	}

	@Test
	public void bookmarksAddedFromTheMenuAreListedAndRemoved() throws Exception {
		DirectoryBrowser w = left();
		// Bookmarking a from the context menu shows the success toast, and the bookmark window
		// then lists it.
		menu(w, "a", R.string.menu_add_bookmard);
		assertEquals(w.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
		BookmarkFileBrowser b = open("bookmark");
		assertRows(b, "a");
		// Tapping a bookmark browses into the folder, and the bookmark window button returns to
		// the list.
		click(b, "a");
		assertRows(b, "x.txt");
		tap(b, R.string.bookmark_window);
		assertRows(b, "a");
		// Removing the only bookmark empties the list and shows the no-bookmark message.
		menu(b, "a", R.string.menu_remove_bookmard);
		assertRows(b);
		assertEquals(b.getString(R.string.no_bookmark), text(b, R.id.emptyMessage));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void openedFilesAndFoldersAreRecordedThenCleared() throws Exception {
		DirectoryBrowser w = left();
		// a is opened and then b.txt, and the history window lists the newest first.
		click(w, "a");
		assertRows(w, "x.txt");
		w.onBackPressed();
		assertRows(w, "a", "b.txt", "c.png");
		click(w, "b.txt");
		HistoryFileBrowser h = open("history");
		assertRows(h, "b.txt", "a");
		// Clearing asks for confirmation; after the positive button the list is empty and shows
		// its message.
		tap(h, R.string.clear_history);
		press(BUTTON_POSITIVE);
		assertRows(h);
		assertEquals(h.getString(R.string.no_history), text(h, R.id.emptyMessage));
	}

	@Test
	public void historyIsTrimmedToTheSetSize() throws Exception {
		// With the cap at 3, adding /p1 to /p5 keeps /p3, /p4 and /p5. Adding /p4 again moves it
		// to the front, giving /p4, /p5, /p3, read from column 1 newest first.
		FMBaseConfig.me().setHistoryMaxCount(3);
		for (int i = 1; i <= 5; i++) {
			HistoryDao.me().add("/p" + i);
		}
		HistoryDao.me().add("/p4"); // opened again: the newest
		List<String> rows = new ArrayList<>();
		try (Cursor c = HistoryDao.me().getAllHistory()) {
			while (c.moveToNext()) {
				rows.add(c.getString(1));
			}
		}
		assertEquals(Arrays.asList("/p4", "/p5", "/p3"), rows);
	}

	@Test
	public void decompressFromTheHistoryListUnpacksBesideTheArchive() throws Exception {
		// z.zip holds one entry, y.txt, containing y, and tapping it in a records it in the
		// history.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "a/z.zip")))) {
			zip.putNextEntry(new ZipEntry("y.txt"));
			zip.write("y".getBytes("UTF-8"));
		}
		DirectoryBrowser w = left();
		click(w, "a");
		assertRows(w, "x.txt", "z.zip");
		click(w, "z.zip");
		HistoryFileBrowser h = open("history");
		assertRows(h, "z.zip", "a");
		// Decompressing from the history list unpacks into a, the folder holding the archive, and
		// the toast names that path.
		menu(h, "z.zip", R.string.menu_decompress);
		work(h);
		assertEquals("y", read(new File(root, "a/y.txt")));
		assertEquals(h.getString(R.string.decompress_success, new File(root, "a").getPath()),
				ShadowToast.getTextOfLatestToast());
	}

	private static String count(GridView grid, int pos) {
		return ((TextView) grid.getChildAt(pos).findViewById(R.id.count)).getText().toString();
	}

	@Test
	public void categoriesCountTheirFilesListThemAndCustomOnesAreAddedEditedDeleted() throws Exception {
		for (String f : new String[] {"m.mp3", "v.mp4", "p.apk", "d.doc", "z.zip"}) {
			new File(root, f).createNewFile();
		}
		Robolectric.setupContentProvider(Media.class, "media");
		// Clears the static category list and the collecting flags so the counts are taken again
		// with the Media provider in place.
		ReflectionHelpers.setStaticField(FileCategoryAdapter.class, "mCategoryList", null);
		ReflectionHelpers.setStaticField(AbstractFileCategory.class, "mFinishCollected", false);
		ReflectionHelpers.setStaticField(AbstractFileCategory.class, "mIsCollecting", false);
		CategoryFileBrowser c = open("category");
		GridView grid = c.findViewById(R.id.categoryGrid);
		// Five categories find one file each, and position 4 finds three, b.txt, d.doc and x.txt,
		// which it lists when tapped.
		String[] counts = {"(1)", "(1)", "(1)", "(1)", "(3)", "(1)"};
		for (int i = 0; i < counts.length; i++) {
			assertEquals(counts[i], count(grid, i));
		}
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertRows(c, "b.txt", "d.doc", "x.txt");
		c.onBackPressed();
		grid = c.findViewById(R.id.categoryGrid);

		// Position 6 opens the add dialog; the extension .PNG is stored as png, without its dot
		// and in lower case, and the new category finds c.png.
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		((EditText) dialog().findViewById(R.id.name)).setText("Pics");
		((EditText) dialog().findViewById(R.id.file_ext)).setText(".PNG");
		press(BUTTON_POSITIVE);
		FileCategory custom = (FileCategory) grid.getAdapter().getItem(6);
		waitFor(() -> custom.isLoadFinished());
		assertEquals(Arrays.asList(new File(root, "c.png")), custom.getContent());
		try (Cursor row = CategoryDao.me().getAllCategory()) {
			assertTrue(row.moveToNext());
			assertEquals("Pics png", row.getString(1) + " " + row.getString(2));
		}

		idle();
		// Editing the extension to txt reloads the category, which now holds b.txt and x.txt.
		menu(grid.getChildAt(6), R.string.menu_edit);
		EditText ext = dialog().findViewById(R.id.file_ext);
		assertEquals("png", ext.getText().toString());
		ext.setText("txt");
		press(BUTTON_POSITIVE);
		assertEquals(2, custom.getCount());

		// Deleting the custom category leaves seven grid items and no rows in the category table.
		menu(grid.getChildAt(6), R.string.menu_delete);
		assertEquals(7, grid.getAdapter().getCount());
		try (Cursor none = CategoryDao.me().getAllCategory()) {
			assertEquals(0, none.getCount());
		}
	}

	@Test
	public void thumbnailsOfImagesVideosFoldersAndApksWhenTheSettingIsOn() throws Exception {
		for (String f : new String[] {"p/v.mp4", "p/q.jpg", "p/r/s.jpg", "p/app.apk"}) {
			write(new File(root, f), "");
		}
		Robolectric.setupContentProvider(Media.class, "media");
		// Thumbnails for images and videos come from a stub bitmap, the APK's icon from package
		// info registered for its path, and the thumbnail setting is turned on in the default
		// preferences.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888));
		PackageInfo apk = new PackageInfo();
		apk.applicationInfo = new ApplicationInfo();
		apk.packageName = apk.applicationInfo.packageName = "some.app";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(root, "p/app.apk").getPath(), apk);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_show_thumbnail", true).commit();
		DirectoryBrowser w = left();
		click(w, "p");
		// Folders come first, then files by name.
		assertRows(w, "r", "app.apk", "q.jpg", "v.mp4");
		for (String name : new String[] {"r", "app.apk", "q.jpg", "v.mp4"}) {
			FileItem item = (FileItem) w.mFileList.getAdapter().getItem(rowOf(w.mFileList, name));
			// Icons load asynchronously, so each row is polled until its icon no longer shares the
			// default icon's constant state.
			Object plain = FileUtil.getDefaultIconForFile(w, item.getFile()).getConstantState();
			waitFor(() -> item.getIcon().getConstantState() != plain);
		}
		ThumbnailService.release();
	}
}
