/*
 * Database access singleton that takes its name from FMConst and reports DB_VERSION_2 as its
 * version.
 */
package org.welsalor.fm.core;

import org.welsalor.fmbase.db.FMBaseBaseDao;

public class FMBaseDao extends FMBaseBaseDao {
	public static void born() {
		instance = new FMBaseDao();
	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	public String getDbName() {
		return FMConst.DB_NAME;
	}

	@Override
	public int getDbVersion() {
		return FMConst.DB_VERSION_2;
	}
}
