/*
 * Reads and writes named day-and-time presets in t_datetime, the table BaseDao seeds with three
 * defaults. save inserts or updates by id and returns the row id.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.base.BaseConst;

public class DatetimeDao extends BaseDao {
	private static DatetimeDao me;
	private DatetimeDao() {
	}
	
	public static DatetimeDao me() {
		if( me == null ) {
			me = new DatetimeDao();
		}
		return me;
	}
	
	public Cursor getById( long dateId ) {
		return this.query(BaseConst.PROJECTION_DATETIME, "_id=?", 
				new String[] {String.valueOf(dateId)}, null);
	}

	@Override
	protected String getTableName() {
		return "t_datetime";
	}
	
	public long save(long dateId, String name, int day, int hour, int minute ) {
		ContentValues values = new ContentValues();
		values.put("dtDay", day);
		values.put("dtName", name );
		values.put("dtHour", hour);
		values.put("dtMinute", minute);
		// Any id of zero or more is treated as an existing row, so only negative ids such as -1
		// create a new one.
		if( dateId >= 0 ) {
			update(values, "_id=?", new String[] {String.valueOf(dateId)});
		} else {
			dateId = insert(values);
		}
		return dateId;
	}

	public Cursor getAll() {
		return query(BaseConst.PROJECTION_DATETIME, null, null, null);
	}
}
