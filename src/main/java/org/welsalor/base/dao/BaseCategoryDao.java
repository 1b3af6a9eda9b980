/*
 * Stores user categories in t_category with an explicit position column that fixes their display
 * order. add appends after the current maximum, updatePosition shifts the rows between two slots,
 * and delete closes the gap, so positions stay in one unbroken run. Each change to names or order
 * sends an application broadcast so listeners can reload.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.base.BaseConst;

public class BaseCategoryDao extends BaseDao {
	private static BaseCategoryDao me;
	private BaseCategoryDao() {
	}
	
	public static BaseCategoryDao me() {
		if( me == null ) {
			me = new BaseCategoryDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_category";
	}

	public boolean hasCategories() {
		String sql = "select count(*) from " + getTableName() ;
		long result = queryLong(getDbForQuery(), sql, null);
		return result > 0;
	}
	
	public boolean isCategoryExisted( long id ) {
		String sql = "select count(*) from " + getTableName() + " where _id=?";
		long result = queryLong(getDbForQuery(), sql, new String[] {String.valueOf(id)});
		return result > 0;
	}
	
	public String getName( long id) {
		String sql = "select name from " + getTableName() + " where _id=?";
		return queryString(getDbForQuery(), sql, new String[] {String.valueOf(id)});
	}
	
	public void updatePosition( long id, int oldPosition, int newPosition) {
		// Callers pass 0-based list indexes, while the stored positions are one higher.
		oldPosition ++;
		newPosition ++;
		if( oldPosition == newPosition ) {
			return;
		}
		String sql;
		// Moving up, e.g. index 3 to 1 gives old 4 and new 2: rows at 2 and 3 become 3 and 4, then
		// the moved row takes 2.
		if( oldPosition > newPosition ) {
			// rows in [new, old) move back by one
			sql = "update " + getTableName() + " set position=position+1 where position>=? and position<?";
			getDbForUpdate().execSQL(sql, new String[] {String.valueOf(newPosition), String.valueOf(oldPosition)});
		} else {
			// Moving down, e.g. index 1 to 3 gives old 2 and new 4: rows at 3 and 4 drop to 2 and
			// 3, then the moved row takes 4.
			sql = "update " + getTableName() + " set position=position-1 where position>? and position<=?";
			getDbForUpdate().execSQL(sql, new String[] {String.valueOf(oldPosition), String.valueOf(newPosition)});
		}
		// Done after the shift; the moved row's old position lies outside the shifted range, so
		// the shift never touched it.
		sql = "update " + getTableName() + " set position=? where _id=?";
		getDbForUpdate().execSQL(sql, new String[] {String.valueOf(newPosition), String.valueOf(id)});
		sendBroadcast("org.welsalor.base.ACTION_CATEGORY_UPDATE");
	}

	public Cursor queryAllExclude(long ignoreId) {
		return this.query(new String[] { "_id", "name" }, "_id<>?",
				new String[] { String.valueOf(ignoreId) }, null);
	}

	public void updateName( long id, CharSequence newName) {
		String sql = "update " + getTableName() + " set name=? where _id=?";
		getDbForUpdate().execSQL(sql, new String[] {newName.toString(), String.valueOf(id)});
		sendBroadcast("org.welsalor.base.ACTION_CATEGORY_UPDATE");
	}

	public long add(CharSequence categoryName) {
		ContentValues values = new ContentValues();
		values.put("name", categoryName.toString());
		// Appends at the end, so existing positions are unchanged.
		values.put("position", getMaxPosition() + 1);
		long id = insert(values);
		sendBroadcast("org.welsalor.base.ACTION_CATEGORY_ADD");
		return id;
	}

	public int getMaxPosition() {
		String sql = "select max(position) from " + getTableName();
		Cursor cursor = getDbForQuery().rawQuery(sql, null);
    	int result = 0;
    	if( cursor != null ) {
    		// max(position) returns one row even on an empty table; result stays 0 only if no row
    		// is read.
    		if( cursor.moveToNext() ) {
    			result = cursor.getInt(0);
    		}
    	}
    	if( cursor != null ) {
    		cursor.close();
    	}
		return result;
	}

	public int getPosition(long id) {
		String sql = "select position from " + getTableName() + " where _id=?";
		// Yields -1, cast to int, when the id has no row.
		return (int)queryLong(getDbForQuery(), sql, new String[] {String.valueOf(id)});
	}

	@Override
	public int getCount() {
		String sql = "select count(*) from " + getTableName();
		return (int)queryLong(getDbForQuery(), sql, null);
	}

	public Cursor getByPosition(int position) {
    	return this.query(BaseConst.PROJECTION_CATEGORY, "position=?", new String[] {String.valueOf(position)}, null);
	}

	public Cursor getAll() {
    	return this.query(new String[] { "_id", "name" }, 
    			null, null, "position asc ");
	}

	@Override
	public void delete(long categoryId) {
		// The rows below close the gap, so positions stay contiguous for updatePosition.
		int position = getPosition(categoryId);
		// The position is read before the row is removed, because afterwards the lookup would find
		// nothing.
		delete("_id=?", new String[] { String.valueOf(categoryId) });
		String sql = "update " + getTableName() + " set position=position-1 where position>?";
		getDbForUpdate().execSQL(sql, new String[] {String.valueOf(position)});
		sendBroadcast("org.welsalor.base.ACTION_CATEGORY_DELETE");
	}
}
