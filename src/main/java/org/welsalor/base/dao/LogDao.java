/*
 * Appends log entries to t_log and reads them back newest first, optionally limited to classes
 * enabled in t_log_filter.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.base.BaseConst;

public class LogDao extends BaseDao {
	private static LogDao me;
	
	private LogDao() {
	}
	
	public static LogDao me() {
		if( me == null ) {
			me = new LogDao();
		}
		return me;
	}
	
	@Override
	protected String getTableName() {
		return "t_log";
	}
	
	public void add( int level, String clz, String content, long time ) {
		ContentValues values = new ContentValues();
		values.put("logLevel", level );
		values.put("logClass", clz);
		values.put("logContent", content);
		values.put("logTime", time);
		insert(values);
	}

	public Cursor getAll() {
		return query(BaseConst.PROJECTION_LOG, null, null, "_id desc");
	}

	public Cursor getAllByFilter() {
		// Keeps only classes with a filter row whose logEnable is 1; entries from classes with no
		// filter row are left out.
		String sql = "logClass in (select logClass from t_log_filter where logEnable=1" + ")";
		return query(BaseConst.PROJECTION_LOG, sql, null, "_id desc");
	}
}
