/*
 * Keeps a record of backups in its own SQLite file, backup.db, separate from the database BaseDao
 * shares. The lazily created singleton opens it through an inner DBHelper with the application
 * context from Config, and every query, insert and delete goes to the one table t_backup. Rows
 * marked backupAuto=1 describe automatic backups: hasAutoBackup counts them and
 * updateAutoBackupState rewrites their comment and date together.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;

public class BackupDao {
	private static BackupDao me;
	/**
	 * Held per instance, unlike BaseDao's static helper, so this database is opened and versioned
	 * on its own.
	 */
	protected DBHelper dbHelper;
	
	class DBHelper extends DatabaseOpenHelper {
		public DBHelper(Context context, String dbName, int version, boolean isName) {
			super(context, dbName, null, version, isName);
		}
		
		protected void createBackupTable( SQLiteDatabase db ) {
			String sql = "Create Table t_backup ("
			   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			   				+"backupPath Text,"
			   				+"backupDir Text,"
			   				+"backupDate Long,"
			   				+"backupAuto Integer,"
			   				+"comment Text"
			   				+");";
			db.execSQL(sql);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createBackupTable(db);
		}

		/**
		 * Steps run in order for every version the old file skipped, e.g. upgrading 1 to 3 adds
		 * backupAuto and then backupDir; a freshly created table already has both columns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if( oldVersion <= 1 && newVersion >= 2 ) {
				db.execSQL("ALTER TABLE t_backup ADD COLUMN backupAuto Integer");
			}
			if( oldVersion <= 2 && newVersion >= 3 ) {
				db.execSQL("ALTER TABLE t_backup ADD COLUMN backupDir Text");
			}
		}
	}
	
	protected SQLiteDatabase getDbForUpdate() {
		return dbHelper.getWritableDatabase();
	}

	public long insert(ContentValues values) {
		SQLiteDatabase db = this.getDbForUpdate();
		return db.insert(getTableName(), null, values);
	}

	private BackupDao() {
		// Version 3 is the level the onUpgrade steps bring older files up to.
		dbHelper = new DBHelper(Config.me().getAppContext(), "backup.db",
				3, false);
	}
	
	public static BackupDao me() {
		if( me == null ) {
			me = new BackupDao();
		}
		return me;
	}

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return this.query(projection, selection, selectionArgs, sortOrder, null);
	}
	
	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		return qb.query(getDbForQuery(), projection, selection,
				selectionArgs, null, null, sortOrder, limit);
	}

	public void delete(long id) {
		delete("_id=?", new String[] { String.valueOf(id) });
	}
	
	public int delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.getDbForUpdate();
		return db.delete(getTableName(), selection,
				selectionArgs);
	}

	protected SQLiteDatabase getDbForQuery() {
		return dbHelper.getReadableDatabase();
	}

	protected String getTableName() {
		return "t_backup";
	}

	public Cursor getById(long id) {
		return query(BaseConst.PROJECTION_BACKUP, "_id=?",
				new String[] { String.valueOf(id) }, null);
	}
	
	public long add( String dir, String path, String comment, boolean isAuto ) {
		ContentValues values = new ContentValues();
		values.put("backupPath", path );
		values.put("backupDir", dir );
		values.put("comment", comment );
		values.put("backupAuto", isAuto ? 1 : 0);
		// Stored as epoch milliseconds, which getAll sorts on, newest first.
		values.put("backupDate", System.currentTimeMillis() );
		return insert(values);
	}

	public void updateAutoBackupState( String state ) {
		// Updates every automatic row at once; with none, the statement changes nothing.
		String sql = "update " + getTableName() + " set " 
				+ "comment=? ,"
				+ "backupDate=? where "
				+ "backupAuto=1";
		getDbForUpdate().execSQL(sql, new String[] { state, String.valueOf(System.currentTimeMillis()) });
	}
	
	protected static long queryLong(SQLiteDatabase db, String sql,
			String[] selectionArgs) {
		// -1 is returned when the query fails or finds no row, so callers comparing with > 0 read
		// it as false.
		long result = -1;
		try {
			result = DatabaseUtils.longForQuery(db, sql, selectionArgs);
		} catch (Exception e) {
		}
		return result;
	}
	
	public boolean hasAutoBackup() {
		String sql = "select count(*) from " + getTableName() 
				+ " where backupAuto=1";
		long result = queryLong(getDbForQuery(), sql, null);
		// count(*) always gives one row, so the -1 fallback only appears on an error.
		return result > 0;
	}

	public long add(String path, long date) {
		ContentValues values = new ContentValues();
		values.put("backupPath", path );
		values.put("backupDate", date );
		// backupDir is filled with the path itself and backupAuto is left unset, so hasAutoBackup
		// does not count rows added here.
		values.put("backupDir", path );
		return insert(values);
	}

	public Cursor getAll() {
    	return query(BaseConst.PROJECTION_BACKUP, null, null, "backupDate desc");
	}
}
