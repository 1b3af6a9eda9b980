// Test helper: adds the framework's own tables to the app's database with the framework's table
// builders. The file manager creates none of them, and its t_category has no position column.
package org.welsalor.base.dao;

import android.database.sqlite.SQLiteDatabase;

public class FrameworkTables {
	private static SQLiteDatabase db() {
		return BaseDao.dbHelper.getWritableDatabase();
	}

	public static void alarm() {
		BaseDao.dbHelper.createAlarmTable(db());
	}

	public static void datetime() {
		BaseDao.dbHelper.createDateimeTable(db());
	}

	/**
	 * t_category is dropped so the framework's builder can create it with its position column; its
	 * rows are lost.
	 */
	public static void category() {
		db().execSQL("drop table t_category");
		BaseDao.dbHelper.createCategoryTable(db());
	}
}
