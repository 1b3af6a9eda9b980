package org.welsalor.base.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.R;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.fmbase.db.BookmarkDao;

/** Backup and restore of the app's database, and the auto backup when the app exits. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() {
		// Backups are written under external storage, here the per-test temporary folder.
		ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
		// BackupDao keeps its database helper in a static: a new one for this test's application.
		ReflectionHelpers.setStaticField(BackupDao.class, "me", null);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Joins the bookmark paths (column 1), e.g. "/music;", and closes the cursor.
	 */
	private static String bookmarks() {
		Cursor c = BookmarkDao.me().getAllBookmark();
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			b.append(c.getString(1)).append(';');
		c.close();
		return b.toString();
	}

	// As the backup list does: back up with a comment, then restore the row's files.
	@Test
	public void restoreBringsTheDataBack() {
		BookmarkDao.me().add("/music");
		assertTrue(ActivityHelper.me().getBackupManager().backup(app, "before", false));
		BookmarkDao.me().delete("/music");
		BookmarkDao.me().add("/video");

		// Only one backup exists, so the first row is the one just made.
		Cursor row = BackupDao.me().getAll();
		assertTrue(row.moveToFirst());
		assertEquals("before", row.getString(BaseConst.INDEX_BACKUP_COMMENT));
		String dir = row.getString(BaseConst.INDEX_BACKUP_DIR);
		String path = row.getString(BaseConst.INDEX_BACKUP_PATH);
		row.close();
		// A backup whose file is gone is refused, and the current data stays.
		File saved = new File(path.split(",")[0]);
		// The path column holds comma-separated files; moving the first one away leaves the backup
		// incomplete.
		File away = new File(sd.getRoot(), "away");
		assertTrue(saved.renameTo(away));
		assertFalse(ActivityHelper.me().getBackupManager().restore(app, dir, path));
		assertEquals("/video;", bookmarks());

		// With the file back, the same row restores the saved data: /video gives way to /music.
		assertTrue(away.renameTo(saved));
		assertTrue(ActivityHelper.me().getBackupManager().restore(app, dir, path));
		assertEquals("/music;", bookmarks());
	}

	// Leaving the entry screen starts the backup service only with auto backup on; each run
	// refreshes the one auto backup.
	@Test
	public void autoBackupOnExit() {
		// Auto backup is off by default, so leaving starts no service.
		ActivityController<MainActivity> off = Robolectric.buildActivity(MainActivity.class).setup();
		off.pause().stop().destroy();
		assertNull(shadowOf(app).getNextStartedService());

		BookmarkDao.me().add("/music");
		Config.me().setAutoBackup(true);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
		// The service is created and run by hand; two runs check that the auto backup is replaced,
		// not added.
		BackupService s = Robolectric.buildIntentService(BackupService.class, service).create().get();
		s.onHandleIntent(service);
		s.onHandleIntent(service);

		// Fixed place of the auto backup under external storage:
		// MC_Backup/<package>/AutoBackup/filemanager.db.
		File auto = new File(sd.getRoot(), "MC_Backup/" + app.getPackageName() + "/AutoBackup/filemanager.db");
		assertTrue(auto.length() > 0);
		Cursor rows = BackupDao.me().getAll();
		// Two runs, one row.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(app.getString(R.string.auto_backup_comment), rows.getString(BaseConst.INDEX_BACKUP_COMMENT));
		rows.close();
	}
}
