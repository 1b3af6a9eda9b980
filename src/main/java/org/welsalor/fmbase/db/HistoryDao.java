package org.welsalor.fmbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.fmbase.FMBaseConfig;

public class HistoryDao extends FMBaseBaseDao {
	private static HistoryDao me;

	private HistoryDao() {
	}

	public static HistoryDao me() {
		if (me == null) {
			me = new HistoryDao();
		}
		return me;
	}

	public Cursor getHistoryList(int maxResult) {
		return query(new String[] {"_id", "path"}, null, null, "_id desc", String.valueOf(maxResult));
	}

	@Override
	protected String getTableName() {
		return "t_history";
	}

	public long add(String path) {
		// Removing an earlier row for the same path first makes a revisit move to the newest
		// position instead of appearing twice.
		delete("path=?", new String[]{path});
		ContentValues cv = new ContentValues();
		cv.put("path", path);
		long result = insert(cv);
		// The count is taken after the insert, so passing the limit removes one row. For example,
		// with a limit of 50 and 51 rows, the row with the lowest _id is dropped, leaving 50.
		long historyCount = getCount();
		// When the history is full, drop the oldest entry
		if (historyCount > FMBaseConfig.me().getHistoryMaxCount()) {
			long oldestId = queryLong(getDbForQuery(), "select min(_id) from " + getTableName(), null);
			// A result of 0 means the table is empty, and nothing is deleted.
			if (oldestId > 0) {
				getDbForUpdate().execSQL("delete from " + getTableName() + " where _id=?", new String[] { String.valueOf(oldestId) });
			}
		}
		return result;
	}

	@Override
	public void delete(long id) {
		delete("_id=?", new String[]{String.valueOf(id)});
	}

	public Cursor getAllHistory() {
		// Newest first; ClearHistoryCommand only needs to know that a first row exists.
		return query(new String[] {"_id", "path"}, null, null, "_id desc");
	}
	
	// Removes history entries whose path no longer exists on disk
	public void updateAll() {
		Cursor c = getAllHistory();
		List<String> pathToDelete = new ArrayList<String>();
		while (c != null && c.moveToNext()) {
			String path = c.getString(1);
			File f = new File(path);
			if (!f.exists()) {
				pathToDelete.add(path);
			}
		}
		if (c != null)
			c.close();

		for (String path : pathToDelete) {
			delete("path=?", new String[] { path });
		}
	}
}
