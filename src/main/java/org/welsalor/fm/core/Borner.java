/*
 * Creates the app's singletons: activity helper, ads manager, database access, config.
 */
package org.welsalor.fm.core;

import org.welsalor.fmbase.FMBaseConfig;

public class Borner {
	public static void bornAll() {
		FMActivityHelper.born();
		FMAdsManager.born();
		FMBaseDao.born();
		FMBaseConfig.born();
	}
}
