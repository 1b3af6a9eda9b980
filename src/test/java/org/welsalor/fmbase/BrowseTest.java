package org.welsalor.fmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.DirectoryBrowser;

/** Browsing, search, sort, edit mode, attributes and send in the left window (F2, F9-F13). */
public class BrowseTest extends FileTestBase {

	@Test
	public void browseUpBackOpenAndQuit() throws Exception {
		new File(root, "a/d").mkdir();
		DirectoryBrowser w = left();
		assertEquals(root.getAbsolutePath() + "/", w.mLocation.getText().toString());
		click(w, "a");
		assertRows(w, "d", "x.txt");
		click(w, "d");
		assertRows(w);
		assertEquals(root.getAbsolutePath() + "/a/d/", w.mLocation.getText().toString());
		w.onBackPressed();
		assertRows(w, "d", "x.txt");
		tap(w, R.string.up);
		assertRows(w, "a", "b.txt", "c.png");
		assertEquals(null, command(w, R.string.up));

		click(w, "b.txt");
		Intent view = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(root, "b.txt")), view.getData());
		assertEquals("text/plain", view.getType());

		w.onBackPressed();
		assertEquals(w.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}
}
