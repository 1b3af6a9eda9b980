/*
 * IntentService that runs an automatic backup on its worker thread for each intent it receives. It
 * uses the BackupManager from ActivityHelper with a null comment, and logs and swallows any
 * exception so the service just ends.
 */
package org.welsalor.base.backup;

import android.app.IntentService;
import android.content.Intent;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.util.Utils;

public class BackupService extends IntentService{

	public BackupService(String name) {
		super(name);
	}
	
	/**
	 * No-argument constructor that the system uses to create the service; it supplies the name
	 * given to the IntentService worker thread.
	 */
	public BackupService(){
		this("BackupService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Utils.debug(this, "back up service started");
		try {
			ActivityHelper.me().getBackupManager().backup(getApplicationContext(), null, true);
		} catch (Exception e) {
			Utils.debug(this, "back up service failed " + e);
			e.printStackTrace();
		}
	}

}
