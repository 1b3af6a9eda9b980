/*
 * IntentService that runs the shared storage scan on its worker thread through startCollect.
 */
package org.welsalor.fmbase.category;

import android.app.IntentService;
import android.content.Intent;

public class FileCategoryService extends IntentService {

	public FileCategoryService() {
		super("FileCateogryService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		AbstractFileCategory.startCollect();
	}
}
