/*
 * Stores bookmarked paths in table t_bookmark through one lazily created instance, with helpers to
 * add, look up, list and delete by path; updateAll prunes entries whose files no longer exist.
 */
package org.welsalor.fmbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkDao extends FMBaseBaseDao {
	private static BookmarkDao me;

	private BookmarkDao() {
	}

	public static BookmarkDao me() {
		if (me == null) {
			me = new BookmarkDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_bookmark";
	}

	/**
	 * Newest first by descending _id, capped at maxResult rows through the query limit.
	 */
	public Cursor getBookmarkList(int maxResult) {
		return query(new String[] {"_id", "path"}, null, null, "_id desc", String.valueOf(maxResult));
	}

	public long add(String path) {
		ContentValues cv = new ContentValues();
		cv.put("path", path);
		return insert(cv);
	}

	/**
	 * Removes every row with this exact path, so duplicate bookmarks are deleted together.
	 */
	public void delete(String path) {
		delete("path=?", new String[]{path});
	}

	public Cursor getAllBookmark() {
		return query(new String[] {"_id", "path"}, null, null, null);
	}
	
	public boolean isExisted(String path) {
		long count = queryLong(getDbForQuery(), "select _id from " + getTableName() + " where path=?", new String[] { path });
		return count > 0;
	}
	
	// Removes bookmarks whose path no longer exists on disk
	public void updateAll() {
		// Paths are gathered first and deleted only after the cursor is closed, so rows are not
		// removed while the cursor is still reading them.
		Cursor c = getAllBookmark();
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
