/*
 * Keeps one enable flag per log class name in t_log_filter. Classes are added once, enabled by
 * default, and unknown classes count as enabled.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class LogFilterDao extends BaseDao {
	private static LogFilterDao me;
	private LogFilterDao() {
	}
	
	public static LogFilterDao me() {
		if( me == null ) {
			me = new LogFilterDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_log_filter";
	}
	
	public void add( String logClass) {
		// Skips the insert when the name is already listed, so this method adds at most one row
		// per class.
		if( isExisted(logClass) == false ) {
			ContentValues values = new ContentValues();
			values.put("logClass", logClass );
			values.put("logEnable", 1 );
			insert(values);
		}
	}

	public boolean isClassEnabled(String clz) {
		if( isExisted(clz) == false ) {
			// A class with no row is treated as enabled.
			return true;
		}
		String sql = "select logEnable from " + getTableName() + " where logClass=?";
		long result = BaseDao.queryLong(getDbForQuery(), sql, new String[] {clz});
		return result == 1;
	}

	public void enableClass(String clz, boolean enable) {
		String sql = "update " + getTableName() + " set " 
				+ "logEnable=? where " 
				+ "logClass=?";
		// Only rows already present change; for an unknown class nothing is written.
		getDbForUpdate().execSQL(sql, new String[] {(enable ? "1" : "0"), clz});
	}

	public Cursor getAll() {
		return query(new String[] {"_id", "logClass", "logEnable"}
			, null, null, "logClass asc");
	}

	public boolean isExisted(String clz) {
		String sql = "select * from " + getTableName() + " where logClass=?";
		// select * yields the first column of the first match, the _id, which starts at 1; no
		// match throws inside queryLong and gives -1.
		long result = BaseDao.queryLong(this.getDbForQuery(), sql, new String[] {clz});
		return result > 0;
	}
}
