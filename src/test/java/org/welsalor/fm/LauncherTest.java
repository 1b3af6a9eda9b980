package org.welsalor.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.welsalor.fm.activity.DirectoryBrowser;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.activity.FileBrowser;

/** The launcher, its folder windows, the settings screen, pick mode and the ads bar (area fm). */
public class LauncherTest extends FmTestBase {

	@Test
	public void startShowsFiveTabsAndTheLeftWindowListsItsRoot() throws Exception {
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		String[] tags = {"left", "right", "history", "bookmark", "category"};
		int[] labels = {R.string.left_window, R.string.right_window, R.string.history_window,
				R.string.bookmark_window, R.string.category};
		for (int i = 0; i < tags.length; i++) {
			assertEquals(main.getString(labels[i]), tab(main, tags[i]).getIndicatorLabel());
		}
		assertEquals(root.getAbsolutePath(), FMBaseConfig.me().getLeftWindowRootDir());
		assertRows((FileBrowser) startTab(main, "left"), "a", "b.txt", "c.png");
		startTab(main, "history");
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("filemanager.db").exists());
	}

	@Test
	public void aRootSetFromTheContextMenuTakesItsWindowThere() throws Exception {
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		DirectoryBrowser left = startTab(main, "left");
		assertRows(left, "a", "b.txt", "c.png");
		contextMenu(left, "a", R.string.right_window_root);
		assertRows(left, "a", "b.txt", "c.png");
		assertRows((FileBrowser) startTab(main, "right"), "x.txt");
		contextMenu(left, "a", R.string.left_window_root);
		assertRows(left, "x.txt");
		assertEquals(new File(root, "a").getAbsolutePath(), FMBaseConfig.me().getLeftWindowRootDir());
	}

	private void contextMenu(FileBrowser window, String name, int label) {
		ListView list = window.mFileList;
		list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().equals(window.getString(label))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + window.getString(label));
	}
}
