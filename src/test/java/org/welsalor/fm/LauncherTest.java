/*
 * Covers the file manager's launcher from the user's side. The tests check the five tabs and their
 * windows, root folders set from a row's context menu, reopening the last tab and folder, settings
 * that reach FMBaseConfig, the offers gate for auto backup, returning a picked file to the caller,
 * and closing the ads bar. Windows are built from their tab Intents with the base class's helpers.
 * List rows and preferences are clicked through their adapter positions.
 */
package org.welsalor.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.welsalor.base.AdsManager;
import org.welsalor.fm.activity.DirectoryBrowser;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.fm.activity.SettingsActivity;
import org.welsalor.base.Config;
import org.welsalor.base.activity.NeedOffersActivity;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.activity.FileBrowser;

/** The launcher, its folder windows, the settings screen, pick mode and the ads bar (area fm). */
public class LauncherTest extends FmTestBase {

	@Test
	public void startShowsFiveTabsAndTheLeftWindowListsItsRoot() throws Exception {
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		// The tags and labels are parallel arrays in the launcher's tab order.
		String[] tags = {"left", "right", "history", "bookmark", "category"};
		int[] labels = {R.string.left_window, R.string.right_window, R.string.history_window,
				R.string.bookmark_window, R.string.category};
		for (int i = 0; i < tags.length; i++) {
			assertEquals(main.getString(labels[i]), tab(main, tags[i]).getIndicatorLabel());
		}
		assertEquals(root.getAbsolutePath(), FMBaseConfig.me().getLeftWindowRootDir());
		assertRows((FileBrowser) startTab(main, "left"), "a", "b.txt", "c.png");
		startTab(main, "history");
		// Starting the history window is enough to create the app's database file.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("filemanager.db").exists());
	}

	@Test
	public void aRootSetFromTheContextMenuTakesItsWindowThere() throws Exception {
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		DirectoryBrowser left = startTab(main, "left");
		assertRows(left, "a", "b.txt", "c.png");
		// Making "a" the right window's root leaves the left listing alone, and the right window
		// then opens inside "a".
		contextMenu(left, "a", R.string.right_window_root);
		assertRows(left, "a", "b.txt", "c.png");
		assertRows((FileBrowser) startTab(main, "right"), "x.txt");
		contextMenu(left, "a", R.string.left_window_root);
		assertRows(left, "x.txt");
		assertEquals(new File(root, "a").getAbsolutePath(), FMBaseConfig.me().getLeftWindowRootDir());
	}

	@Test
	public void theLauncherReopensTheLastTabAndWithRestoreLastStateTheLastFolder() throws Exception {
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		// Tab 1 is the right window, the second tag above.
		main.getTabHost().setCurrentTab(1);
		ActivityController<DirectoryBrowser> right = Robolectric.buildActivity(DirectoryBrowser.class,
				tab(main, "right").getContentAsIntent()).setup();
		assertRows(right.get(), "a", "b.txt", "c.png");
		int row = rowOf(right.get().mFileList, "a");
		// A null view is passed, and the position doubles as the id. Clicking a folder row enters
		// that folder.
		right.get().mFileList.performItemClick(null, row, row);
		assertRows(right.get(), "x.txt");
		right.pause();
		// The restore setting is switched on only after the window has paused, and the second
		// launch still reopens folder "a", so the setting is read at launch.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("setting_restore_last_state", true).commit();

		main = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertRows((FileBrowser) startTab(main, "right"), "x.txt");
	}

	@Test
	public void aChangedSettingReachesTheConfig() throws Exception {
		// A dot-named file is created so that showing hidden files changes the listing.
		new File(root, ".h").createNewFile();
		ActivityController<DirectoryBrowser> left = Robolectric.buildActivity(DirectoryBrowser.class,
				tab(launch(new Intent(Intent.ACTION_MAIN)), "left").getContentAsIntent()).setup();
		assertRows(left.get(), "a", "b.txt", "c.png");
		shadowOf(left.get()).clickMenuItem(R.id.setting);
		Activity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(left.get()).getNextStartedActivity()).setup().get();
		// The settings screen is itself tabbed, and its preferences live in the "Main" tab.
		PreferenceActivity prefs = startTab(settings, "Main");
		clickPreference(prefs, "setting_show_hidden_files");
		assertTrue(FMBaseConfig.me().isShowHiddenFiles());
		// Pausing and resuming makes the window list the folder again with the new setting.
		left.pause().resume();
		assertRows(left.get(), "a", ".h", "b.txt", "c.png");
		clickPreference(prefs, "setting_history_max_count");
		// Choosing the item at index 19 sets a maximum of 20.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(19);
		assertEquals(20, FMBaseConfig.me().getHistoryMaxCount());
	}

	// Ticking auto backup opens the offers gate; its RESULT_OK, handed on by the settings host to
	// its wrapper, turns auto backup on.
	@Test
	public void autoBackupIsTurnedOnThroughTheOffersGate() throws Exception {
		PreferenceActivity prefs = startTab(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "Main");
		clickPreference(prefs, "setting_auto_backup");
		Intent gate = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(NeedOffersActivity.class.getName(), gate.getComponent().getClassName());
		assertFalse(Config.me().isAutoBackup());
		shadowOf(prefs).receiveResult(gate, Activity.RESULT_OK, new Intent());
		assertTrue(Config.me().isAutoBackup());
	}

	@SuppressWarnings("deprecation")
	private void clickPreference(PreferenceActivity prefs, String key) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == prefs.findPreference(key)) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void aFilePickedForAnotherAppIsReturnedToIt() throws Exception {
		Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain");
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(get, 0);
		// The manifest routes a text/plain GET_CONTENT request to the launcher, which is what puts
		// it in pick mode.
		assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
		MainActivity main = launch(get);
		DirectoryBrowser left = startTab(main, "left");
		// The list has no "c.png", so in pick mode the window lists only files of the requested
		// type, along with folders.
		assertRows(left, "a", "b.txt");
		int row = rowOf(left.mFileList, "b.txt");
		// In pick mode, clicking a file finishes the window at once.
		left.mFileList.performItemClick(null, row, row);
		assertTrue(left.isFinishing());
		main.finishFromChild(left); // what a tab's finish() does (Robolectric's finish() doesn't)
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(Uri.fromFile(new File(root, "b.txt")), shadowOf(main).getResultIntent().getData());
	}

	@Test
	public void closeAdsHidesTheAdsBar() throws Exception {
		AdsManager.me().setHideAds(false); // past the first launches, which hide ads
		// A connected Wi-Fi network is registered and the connectivity broadcast is sent, which is
		// the state in which the ads bar is shown.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // Robolectric leaves the name out
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		for (int i = 0; i < 2; i++) { // the first broadcast is taken for the sticky one and ignored
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		DirectoryBrowser left = startTab(main, "left");
		Button close = left.findViewById(R.id.removeAds);
		assertEquals(View.VISIBLE, left.findViewById(R.id.adsMain).getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(left.getString(R.string.close_ads), close.getText()); // offers answer unpaid
		close.performClick();
		assertEquals(View.GONE, left.findViewById(R.id.adsMain).getVisibility());
		// The right window is started only after the close, and it shows no bar either, so the
		// choice is shared between windows.
		assertEquals(View.GONE, ((Activity) startTab(main, "right")).findViewById(R.id.adsMain).getVisibility());
	}

	/**
	 * This long-clicks the row's view, which must be on screen for getChildAt to return it. It
	 * then takes the latest alert dialog as the context menu and clicks the item whose title
	 * equals the label's string. If no item has that title, it throws.
	 */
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
