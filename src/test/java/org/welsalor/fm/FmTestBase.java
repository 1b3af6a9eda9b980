/*
 * Gives each file manager test the same files on mounted external storage, plus helpers that reach
 * the tabbed launcher's windows. A test launches the main activity, reads a tab's spec through
 * Robolectric's ShadowTabHost, builds that tab's activity from the spec's Intent, and then polls
 * the window's list until the rows appear.
 */
package org.welsalor.fm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.adapter.FileItem;

/**
 * Set-up shared by the file manager's tests: external storage (the windows' root) mounted, with
 * folder "a" (holding "x.txt"), "b.txt" and "c.png"; the launcher, and its tabs' windows started
 * from the Intents the tabs hold (Robolectric's TabHost doesn't start them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FmTestBase {
	protected File root;

	@Before
	public void mountStorage() throws IOException {
		root = Environment.getExternalStorageDirectory();
		new File(root, "a").mkdir();
		new File(root, "a/x.txt").createNewFile();
		new File(root, "b.txt").createNewFile();
		new File(root, "c.png").createNewFile();
		// The files are made first and storage is marked mounted afterwards, all before any test
		// launches the app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	protected ShadowTabHost.ShadowTabSpec tab(Activity host, String tag) {
		// The host must be a TabActivity, or the cast throws.
		ShadowTabHost tabs = Shadow.extract(((android.app.TabActivity) host).getTabHost());
		return Shadow.extract(tabs.getSpecByTag(tag));
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startTab(Activity host, String tag) throws Exception {
		Intent intent = tab(host, tag).getContentAsIntent();
		// The cast is unchecked, so a T that differs from the Intent's class fails only when the
		// caller uses the result.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the window's listing thread, then checks the rows' names. */
	protected void assertRows(FileBrowser window, String... names) throws InterruptedException {
		List<String> rows = null;
		// This polls at most 100 times, 20 ms apart, which is about 2 s in all, and stops as soon
		// as the rows match. Each pass idles the main looper so that what the listing thread
		// posted gets delivered.
		for (int i = 0; i < 100 && !Arrays.asList(names).equals(rows); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			rows = new ArrayList<String>();
			ListAdapter adapter = window.mFileList.getAdapter();
			// A list that has no adapter yet counts as empty.
			for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
				rows.add(((FileItem) adapter.getItem(j)).getFile().getName());
			}
		}
		// After a timeout, the last rows read are compared, so a failure shows what was actually
		// listed.
		assertEquals(Arrays.asList(names), rows);
	}

	/**
	 * This returns the adapter position of the first row with that name. Callers subtract
	 * getFirstVisiblePosition to get the child view.
	 */
	protected int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileItem) list.getAdapter().getItem(i)).getFile().getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
