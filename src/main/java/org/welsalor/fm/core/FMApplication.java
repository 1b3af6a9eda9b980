/*
 * Application whose born step gives FileUtil the application context, then creates every singleton
 * through Borner.
 */
package org.welsalor.fm.core;

import org.welsalor.fmbase.FMBaseApplication;
import org.welsalor.fmbase.util.FileUtil;

public class FMApplication extends FMBaseApplication
{
	@Override
	public void firstTimeInit() {
	}

	@Override
	public void born() {
		FileUtil.setAppContext(getApplicationContext());
		Borner.bornAll();
	}
}
