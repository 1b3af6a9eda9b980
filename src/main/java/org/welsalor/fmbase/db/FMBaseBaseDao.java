/*
 * Shared base for the bookmark, history and category DAOs: it installs a helper whose
 * createTablese builds all three tables and whose upgrade path adds the category table for target
 * version 2.
 */
package org.welsalor.fmbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.welsalor.base.dao.BaseDao;

public abstract class FMBaseBaseDao extends BaseDao {
	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	public String getDbName() {
		return null;
	}

	public int getDbVersion() {
		return 0;
	}

	/**
	 * Stores the context and builds this DAO's own database helper, replacing any earlier one.
	 */
	@Override
	protected void internalInit(Context context, boolean autoImport) {
		appContext = context;
		dbHelper = new FMBaseDatabaseHelper(context);
	}

	/**
	 * An inner class, so it reads the database name and version from the concrete DAO instance
	 * that creates it.
	 */
	protected class FMBaseDatabaseHelper extends DatabaseHelper {
		public FMBaseDatabaseHelper(Context context) {
			super(context, FMBaseBaseDao.this.getDbName(), FMBaseBaseDao.this.getDbVersion(), false);
		}

		@Override
		protected void createTablese(SQLiteDatabase db) {
			createBookmarkTable(db);
			createHistoryTable(db);
			createFileCategoryTable(db);
		}

		private void createBookmarkTable(SQLiteDatabase db) {
			String sql = "Create Table t_bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,path Text);";
			db.execSQL(sql);
		}

		private void createHistoryTable(SQLiteDatabase db) {
			String sql = "Create Table t_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,path Text);";
			db.execSQL(sql);
		}

		private void createFileCategoryTable(SQLiteDatabase db) {
			String sql = "Create Table t_category (_id INTEGER PRIMARY KEY AUTOINCREMENT,name Text,fileExt Text);";
			db.execSQL(sql);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
		}

		@Override
		protected void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the target version is checked: upgrading to 2 adds t_category, and any other
			// target changes nothing.
			switch (newVersion) {
			case 2:
				createFileCategoryTable(db);
				break;
			default:
				break;
			}
		}
	}
}
