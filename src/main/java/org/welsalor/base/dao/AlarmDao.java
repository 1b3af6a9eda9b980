/*
 * Singleton data access for the t_alarm table, built on BaseDao's shared database and helpers.
 * save writes a whole AlarmInfo, inserting or updating by id, while the other methods read or
 * change single columns of one row by _id.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import org.welsalor.base.BaseConst;
import org.welsalor.base.other.AlarmInfo;

public class AlarmDao extends BaseDao {
	private static AlarmDao me;
	private AlarmDao() {
	}
	
	public static AlarmDao me() {
		if( me == null ) {
			me = new AlarmDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_alarm";
	}
	
	public String getSummary(long alarmId) {
		String sql = "select summary from " + getTableName() + " where _id=?";
		// Yields null when no row has this id, since queryString swallows the lookup exception.
		return queryString(getDbForQuery(), sql, new String[] {String.valueOf(alarmId)});
	}
	
	public void updateStartDateTime( long alarmId, Date date ) {
		String sql = "update " + getTableName() + " set startDateTime=? where _id=?";
		getDbForUpdate().execSQL(sql, new String[] {String.valueOf(date.getTime()), 
				String.valueOf(alarmId)});
	}
	
	public void decreaseEndCountRemain( long alarmId ) {
		// The decrement runs inside SQL, so no value is read into Java first.
		String sql = "update " + getTableName() + " set endCountRemain=endCountRemain-1 where _id=?";
		getDbForUpdate().execSQL(sql, new String[] {String.valueOf(alarmId)});
	}
	
	public long save(AlarmInfo info) {
		ContentValues values = new ContentValues();
		values.put("startDateTime", info.startDateTime);
		values.put("endDate", info.endDate);
		values.put("endDateType", info.endDateType);
		values.put("repeatType", info.repeatType);
		values.put("repeatCount", info.repeatCount);
		values.put("endCount", info.endCount);
		values.put("summary", info.summary);
		values.put("weeks", info.weeks);
		values.put("monthType", info.monthType);
		// Each save resets the remaining count to the full endCount, e.g. an alarm saved with
		// endCount 5 starts again at 5.
		values.put("endCountRemain", info.endCount);
		long id = -1;
		// Ids of zero or below mean a new row; insert then returns the new _id, or -1 if SQLite
		// rejects it.
		if( info.id > 0 ) {
			update(values, "_id=?", new String[] {String.valueOf(info.id)});
			id = info.id;
		} else {
			id = insert(values);
		}
		return id;
	}

	public Cursor getById(long alarmId) {
		return query(BaseConst.PROJECTION_ALARM, "_id=?", new String[] {String.valueOf(alarmId)}, null);
	}
}
