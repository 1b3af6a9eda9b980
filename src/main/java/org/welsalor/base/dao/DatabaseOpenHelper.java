// SQLite open helper of the framework's DAOs (BaseDao, BackupDao and the apps' own).
package org.welsalor.base.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
	/**
	 * With isName false the name is a plain database name in the app's databases folder; with
	 * true the database is the file of that name in the app's files folder, where an imported
	 * database lives (see ActivityHelper.importDB()).
	 */
	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, boolean isName) {
		// getFileStreamPath resolves name inside the files folder, e.g. "x.db" becomes <files
		// folder>/x.db, and that absolute path is passed as the name.
		super(context, isName ? context.getFileStreamPath(name).getAbsolutePath() : name, factory,
				version);
	}
}
