// Backup list: back up now (bar item), restore or delete a backup; started with _import_ it first
// lists the backups found in MC_Backup/<package>.
package org.welsalor.gdbase.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.base.util.DateUtil;
import org.welsalor.gdbase.R;
import org.welsalor.gdbase.other.GDTextActionBarItem;

public class BackupListActivity extends BaseGDListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text item is the only bar item, so onHandleActionBarItemClick below treats every
		// click as a backup request without checking the position.
		addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
			.setContentDescription(R.string.backup));
		// Import runs before refresh, so directories registered here already appear in the first
		// cursor.
		if (getIntent().getBooleanExtra("_import_", false))
			importBackups();
		refresh();
	}

	@Override
	public CharSequence getListEmptyMessage() {
		return getText(R.string.no_backup);
	}

	/**
	 * Registers each subdirectory that no backup row names by its directory, dated by the
	 * directory's last-modified time; plain files in the folder are skipped.
	 */
	private void importBackups() {
		// The directory paths already recorded, so running the import again adds no duplicate
		// rows; matching is by exact string, so a row stored under another spelling of the same
		// path does not count as known.
		Set<String> known = new HashSet<String>();
		Cursor c = BackupDao.me().getAll();
		while (c.moveToNext())
			known.add(c.getString(BaseConst.INDEX_BACKUP_DIR));
		c.close();
		File[] dirs = new File(Environment.getExternalStorageDirectory(), "MC_Backup/" + getPackageName()).listFiles();
		// listFiles gives null when the folder is missing or unreadable; then nothing is added,
		// but the hint toast still shows.
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory() && !known.contains(dir.getAbsolutePath()))
					BackupDao.me().add(dir.getAbsolutePath(), dir.lastModified());
			}
		}
		ActivityHelper.me().toastLong(R.string.select_backup_to_restore);
	}

	/**
	 * Builds a new cursor and adapter on each call; backup and delete call it so the list shows
	 * the current rows.
	 */
	private void refresh() {
		Cursor c = BackupDao.me().getAll();
		// The activity then manages the cursor with its own lifecycle, so this method never closes
		// it itself.
		startManagingCursor(c);
		setListAdapter(new CursorAdapter(this, c) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return getLayoutInflater().inflate(R.layout.backup_item, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Each row's values are copied into finals because the cursor moves on as other
				// rows bind, while the click listeners run later.
				final long id = cursor.getLong(BaseConst.INDEX_BACKUP_ID);
				final String path = cursor.getString(BaseConst.INDEX_BACKUP_PATH);
				final String dir = cursor.getString(BaseConst.INDEX_BACKUP_DIR);
				((TextView) view.findViewById(R.id.date)).setText(DateUtil.dateTimeString(cursor.getLong(BaseConst.INDEX_BACKUP_DATE)));
				((TextView) view.findViewById(R.id.comment)).setText(cursor.getString(BaseConst.INDEX_BACKUP_COMMENT));
				view.findViewById(R.id.restoreBtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						restore(dir, path);
					}
				});
				view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(id, dir);
					}
				});
			}
		});
	}

	/**
	 * The bar's only item: back up now, with a comment.
	 */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// The comment typed in the dialog, which may be empty, is handed to the backup manager
		// with the backup.
		ActivityHelper.me().showSingleTextInputDialog(this, R.string.backup, "",
				new ActivityHelper.OnSingleTextInputListener() {
					@Override
					public void onFinishInput(String text) {
						boolean ok = ActivityHelper.me().getBackupManager().backup(BackupListActivity.this, text, false);
						ActivityHelper.me().toastShort(ok ? R.string.backup_success : R.string.backup_failed);
						// Refreshes on failure too, so the list shows whatever rows exist.
						refresh();
					}
				});
		return true;
	}

	private void restore(final String dir, final String path) {
		ActivityHelper.me().showYesNoDialog(this, getString(R.string.restore_alert),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user confirms the yes/no dialog.
						boolean ok = ActivityHelper.me().getBackupManager().restore(BackupListActivity.this, dir, path);
						ActivityHelper.me().toastLong(ok ? R.string.restore_success : R.string.restore_failed);
					}
				});
	}

	/**
	 * Removes the database row first, then the folder's files, then the folder itself.
	 */
	private void delete(final long id, final String dir) {
		ActivityHelper.me().showYesNoDialog(this, getString(R.string.msg_delete_no_name),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackupDao.me().delete(id);
						// A null dir skips the file step; File.delete removes only an empty
						// folder, so the files go first, and only the folder's direct entries are
						// deleted.
						File[] files = dir == null ? null : new File(dir).listFiles();
						if (files != null) {
							for (File f : files)
								f.delete();
							new File(dir).delete();
						}
						refresh();
					}
				});
	}
}
