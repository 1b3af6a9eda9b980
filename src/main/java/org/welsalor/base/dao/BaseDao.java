/*
 * Abstract base for table DAOs that share one SQLite database through a static helper and a static
 * application context. Subclasses name their table via getTableName, and the generic query,
 * insert, update, delete and count methods all act on that table. init stores the context and then
 * calls the internalInit hook; getDbForUpdate and getDbForQuery call init again while the helper
 * is still unset. Single-value lookups go through queryLong and queryString, which turn any
 * failure into -1 or null, and changes can be announced with application broadcasts.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;

public abstract class BaseDao {
	/**
	 * Static, so every subclass instance reads and writes the same database; the base internalInit
	 * leaves it unset.
	 */
	protected static DatabaseHelper dbHelper;

	/**
	 * Non-static inner class, so an instance can only be built through an enclosing BaseDao;
	 * subclasses supply the table set and upgrade steps.
	 */
	public abstract class DatabaseHelper extends DatabaseOpenHelper {
		private Context mContext;
		
		public DatabaseHelper(Context context, String dbName, int version, boolean isName) {
			super(context, dbName, null, version, isName);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The log tables are created only when both debug and logging are switched on at the
			// moment the database is first made.
			if( ActivityHelper.me().enableDebug() && ActivityHelper.me().enableLogging() ) {
				createLogTable(db);
				createLogFilterTable(db);
			}
			// Runs after the optional log tables, within the same onCreate call.
			createTablese(db);
		}

		protected void createRingtoneTable(SQLiteDatabase db) {
			String sql = "Create Table t_ringtone ("
			   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			   				+"title Text,"
			   				+"streamType INTEGER,"
			   				+"ringtoneType INTEGER,"
			   				+"uri Text"
			   				+");";
			db.execSQL(sql);
		}
		
		protected void createAlarmTable(SQLiteDatabase db) {
			String sql = "Create Table t_alarm ("
			   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			   				+"startDateTime Long,"
			   				+"endDate Long,"
			   				+"endDateType INTEGER,"
			   				+"repeatType INTEGER,"
			   				+"repeatCount INTEGER,"
			   				+"endCount INTEGER,"
			   				+"endCountRemain INTEGER,"
			   				+"monthType INTEGER,"
			   				+"weeks Text,"
			   				+"summary Text"
			   				+");";
			db.execSQL(sql);
		}
		
		protected void createDateimeTable(SQLiteDatabase db) {
			String sql = "Create Table t_datetime ("
		   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		   				+"dtName Text,"
		   				+"dtDay INTEGER,"
		   				+"dtHour INTEGER,"
		   				+"dtMinute INTEGER"
		   				+");";
			db.execSQL(sql);
			// Seeds three default entries: day 0 at 12:00, day 1 at 21:00 and day 2 at 9:00, each
			// named from a string resource.
			ContentValues values = new ContentValues();
			values.put("dtDay", 0);
			values.put("dtName", mContext.getString(R.string.default_date_1));
			values.put("dtHour", 12);
			values.put("dtMinute", 0);
			db.insert("t_datetime", null, values);
			values = new ContentValues();
			values.put("dtDay", 1);
			values.put("dtName", mContext.getString(R.string.default_date_2));
			values.put("dtHour", 21);
			values.put("dtMinute", 0);
			db.insert("t_datetime", null, values);
			values = new ContentValues();
			values.put("dtDay", 2);
			values.put("dtName", mContext.getString(R.string.default_date_3));
			values.put("dtHour", 9);
			values.put("dtMinute", 0);
			db.insert("t_datetime", null, values);
		}
		
		protected void createCategoryTable(SQLiteDatabase db) {
			String sql = "Create Table t_category ("
		   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		   				+"position INTEGER,"
		   				+"name Text" 
		   				+");";
			db.execSQL(sql);
		}
		
		protected void createLogTable(SQLiteDatabase db) {
			String sql = "Create Table t_log ("
		   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		   				+"logTime Long,"
		   				+"logLevel INTEGER default 0,"
		   				+"logContent Text,"
		   				+"logClass Text"
		   				+");";
			db.execSQL(sql);
		}
		
		protected void createLogFilterTable(SQLiteDatabase db) {
			String sql = "Create Table t_log_filter ("
		   				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		   				+"logClass Text,"
		   				+"logEnable INTEGER default 1"
		   				+");";
			db.execSQL(sql);
		}
		
		protected abstract void createTablese(SQLiteDatabase db);

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			upgradeTable(db, oldVersion, newVersion);
		}

		protected abstract void upgradeTable(SQLiteDatabase db, int oldVersion,
				int newVersion);

		/**
		 * Left empty, so nothing runs each time the database is opened.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
		}
	}

	/**
	 * Returned by me(), which throws until something assigns it.
	 */
	protected static BaseDao instance;
	/**
	 * Set by init and used by sendBroadcast and the lazy init in the database getters, so init has
	 * to run before either.
	 */
	protected static Context appContext;
	
	protected static long queryLong(SQLiteDatabase db, String sql,
			String[] selectionArgs) {
		// -1 is also what a query with no rows gives, since longForQuery throws in that case and
		// the exception is swallowed.
		long result = -1;
		try {
			result = DatabaseUtils.longForQuery(db, sql, selectionArgs);
		} catch (Exception e) {
		}
		return result;
	}

	protected void sendBroadcast(String action, long id) {
		Intent intent = new Intent(action);
		// The id travels under the extra key _id_.
		intent.putExtra("_id_", id);
		appContext.sendBroadcast(intent);
	}
	
	protected void sendBroadcast(String action, long id, String title) {
		Intent intent = new Intent(action);
		intent.putExtra("_id_", id);
		intent.putExtra("_title_", title);
		appContext.sendBroadcast(intent);
	}
	
	protected void sendBroadcast(String action) {
		Intent intent = new Intent(action);
		appContext.sendBroadcast(intent);
	}
	
	protected static String queryString(SQLiteDatabase db, String sql,
			String[] selectionArgs) {
		// null covers both a missing row and any other failure, with nothing logged.
		String result = null;
		try {
			result = DatabaseUtils.stringForQuery(db, sql, selectionArgs);
		} catch (Exception e) {
		}
		return result;
	}

	public static BaseDao me() {
		if (instance == null ) {
			throw new RuntimeException("BaseDao instance not set!!!");
		}
		return instance;
	}

	public void init(Context context, boolean import_mode) {
		appContext = context;
		this.internalInit(context, import_mode);
	}
	
	protected void internalInit(Context context, boolean import_mode) {
	}
	
	protected abstract String getTableName();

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
	
	public long insert(ContentValues values) {
		SQLiteDatabase db = this.getDbForUpdate();
		return db.insert(this.getTableName(), null, values);
	}
	
	public int deleteAll() {
		// A null selection deletes every row, and the returned count is the number removed.
		return delete(null, null);
	}
	
	public int delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.getDbForUpdate();
		return db.delete(getTableName(), selection,
				selectionArgs);
	}

	public void close() {
		// Uses the shared static helper, so it closes the database for every DAO at once.
		dbHelper.close();
	}

	public void delete(long id) {
		delete("_id=?", new String[] { String.valueOf(id) });
	}

	public int getCount() {
		// count(_id) matches count(*) here because _id is the primary key and never NULL.
		String sql = "select count(_id) from " + getTableName();
		return (int) queryLong(getDbForQuery(), sql, null);
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = this.getDbForUpdate();
		return db.update(getTableName(), values, where, whereArgs);
	}

	protected SQLiteDatabase getDbForUpdate() {
		// Retries init with the stored context; whether this creates the helper depends on the
		// subclass's internalInit.
		if( dbHelper == null ) {
			this.init(appContext, false);
		}
		return dbHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getDbForQuery() {
		if( dbHelper == null ) {
			this.init(appContext, false);
		}
		return dbHelper.getReadableDatabase();
	}
	
	public String getDbName() {
		return null;
	}

	public void open() {
		// Forces the database to be opened or created now rather than on the first query.
		dbHelper.getWritableDatabase();
	}
}
