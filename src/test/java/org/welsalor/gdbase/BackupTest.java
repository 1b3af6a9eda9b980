// Backups: the first-launch import offer, then back up, restore and delete in the list.
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.base.dao.BaseDao;
import org.welsalor.fm.R;
import org.welsalor.fmbase.db.BookmarkDao;
import org.welsalor.gdbase.activity.BackupListActivity;

/**
 * Stages an older copy of the live database in the external backup folder, then adds a bookmark so
 * the live database and that copy differ. Starting the main screen and confirming its launch
 * dialog opens the backup list. A new backup, a restore and a delete are then checked through
 * toasts, row counts, the bookmark table and the folders left on storage.
 */
public class BackupTest extends GDTestBase {

	/** BackupDao keeps the first test's context: give it this test's. */
	@Before
	public void freshBackupDao() throws Exception {
		// BackupDao is reached through the static field "me"; writing null into it with a null
		// target, as for any static field, makes the next lookup build a fresh one.
		Field me = BackupDao.class.getDeclaredField("me");
		me.setAccessible(true);
		me.set(null, null);
	}

	@Test
	public void importOfferThenBackupRestoreDelete() throws Exception {
		// Opening the database first makes filemanager.db exist, so the copy below has a file to
		// read.
		BaseDao.me().open();
		File old = new File(sd, "MC_Backup/org.welsalor.fm/old");
		old.mkdirs();
		Files.copy(app().getDatabasePath("filemanager.db").toPath(), new File(old, "filemanager.db").toPath());
		// Added after the copy, so this bookmark lives only in the live database; its absence
		// after the restore shows the copy was loaded.
		BookmarkDao.me().add("/sdcard/after");

		MainActivity main = start(MainActivity.class);
		press(DialogInterface.BUTTON_POSITIVE);
		BackupListActivity list = startNext(main, BackupListActivity.class);
		ListView lv = list.getListView();
		// The single row is the staged "old" folder.
		assertEquals(1, lv.getAdapter().getCount());

		// Action-bar item 0 asks for a name in a dialog; "mine" names the new backup, making two
		// rows.
		clickBar(list, 0);
		((android.widget.EditText) dialog().findViewById(R.id.textInput)).setText("mine");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, lv.getAdapter().getCount());

		// restore the imported one (the oldest, listed last): the bookmark added later is gone
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.restoreBtn).performClick();
		// Idling lets the confirm dialog appear before its button is pressed.
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
		assertFalse(BookmarkDao.me().isExisted("/sdcard/after"));

		// Row 1 is still the imported backup; deleting it removes its folder, so the app's backup
		// folder keeps one entry, the "mine" backup.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.delete).performClick();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(old.exists());
		assertTrue(new File(sd, "MC_Backup/org.welsalor.fm").list().length == 1);
	}
}
