/*
 * Keeps user-defined file categories in t_category, each a name and a fileExt string, through one
 * lazily created instance with add, update, delete and lookup by _id.
 */
package org.welsalor.fmbase.db;

import android.content.ContentValues;
import android.database.Cursor;

public class CategoryDao extends FMBaseBaseDao {
	private static CategoryDao me;

	private CategoryDao() {
	}

	public static CategoryDao me() {
		if (me == null) {
			me = new CategoryDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_category";
	}

	public long add(String name, String fileExt) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("fileExt", fileExt);
		return insert(cv);
	}

	public void update(long id, String name, String fileExt) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("fileExt", fileExt);
		update(cv, "_id=?", new String[]{String.valueOf(id)});
	}

	@Override
	public void delete(long id) {
		delete("_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * Ordered by ascending _id, so categories come back in the order they were added.
	 */
	public Cursor getAllCategory() {
		return query(new String[] {"_id", "name", "fileExt"}, null, null, "_id asc");
	}

	/**
	 * Returns only name and fileExt; the cursor is empty when no row has this id.
	 */
	public Cursor getById(long id) {
		return query(new String[] {"name", "fileExt"}, "_id=?", new String[]{String.valueOf(id)}, null);
	}
}
