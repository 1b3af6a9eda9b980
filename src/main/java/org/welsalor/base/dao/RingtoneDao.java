/*
 * Stores chosen ringtones in t_ringtone, each with title, URI, ringtone type and stream type. add
 * returns the new row id; the lookups read one row by _id.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.base.BaseConst;

public class RingtoneDao extends BaseDao {
	private static RingtoneDao me;
	private RingtoneDao() {
	}
	
	public static RingtoneDao me() {
		if( me == null ) {
			me = new RingtoneDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_ringtone";
	}

	public Cursor getById(long id) {
		return query(BaseConst.PROJECTION_RINGTONE, "_id=?", new String[] {String.valueOf(id)}, null);
	}

	public long add(int ringtoneType, int streamType, String title,
			String uri) {
		ContentValues values = new ContentValues();
		values.put("ringtoneType", ringtoneType);
		values.put("streamType", streamType);
		values.put("title", title);
		values.put("uri", uri);
		// Returns -1 if SQLite rejects the insert.
		return insert(values);
	}
	
	public String getTitleById( long id ) {
		// Returns null when no row has this id, because queryString swallows the lookup exception.
		return queryString(getDbForQuery(), "select title from " + getTableName() + " where _id=?", new String[] {String.valueOf(id)});
	}

	public String getUriById(long id) {
		return queryString(getDbForQuery(), "select uri from " + getTableName() + " where _id=?", new String[] {String.valueOf(id)});
	}

}
