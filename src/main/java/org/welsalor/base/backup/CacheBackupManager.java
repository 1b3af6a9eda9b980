/*
 * Adds named cache subdirectories to the base backup and restore. Names are registered with
 * addName. After a successful base backup, each named folder under Config's cache dir is copied
 * into mBackupDir. After a successful restore, each named folder under dir is copied back into the
 * cache dir.
 */
package org.welsalor.base.backup;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.Config;
import org.welsalor.base.util.Utils;

public class CacheBackupManager extends BackupManager {

	/**
	 * Stays null until addName is first called, and backup and restore both iterate it, so names
	 * must be registered before either runs.
	 */
	private List<String> mNames;
	
	@Override
	public boolean backup(Context context, String comment, boolean autoBackup) {
		boolean result = super.backup(context, comment, autoBackup);
		if(result){
			String cacheDir = Config.me().getCacheDir(context);
			for(int i = 0; i < mNames.size(); i++){
				dirCopy(new File(cacheDir, mNames.get(i)), mBackupDir);
			}  
		}
		return result;
	}

	@Override
	public boolean restore(Context context, String dir, String backupPath) {
		boolean result = super.restore(context, dir, backupPath);
		if(result){
			String cacheDir = Config.me().getCacheDir(context);
			for(int i = 0; i < mNames.size(); i++){
				// Here dir must be the backup folder that backup wrote into, since the named cache
				// folders were copied there.
				dirCopy(new File(dir, mNames.get(i)), new File(cacheDir));
			}  
		}
		return result;
	}

	public void addName(String name){
		if(mNames == null){
			mNames = new ArrayList<String>();
		}
		mNames.add(name);
	}

    /**
     * Copies the entries directly inside srcDir into targetDir/<srcDir name> without recursing.
     * Files already present at the destination are left unchanged. Errors are printed rather than
     * thrown, so one failure skips the rest of that folder but not the other names.
     */
    private void dirCopy(File srcDir, File targetDir){
    	try {
			File destDir = new File(targetDir, srcDir.getName());
			destDir.mkdirs();
			Utils.debug(this, "Src dir " + srcDir.getAbsolutePath());
			Utils.debug(this, "Create dir " + destDir.getAbsolutePath());
			final File[] cachedFiles = srcDir.listFiles();
			if(cachedFiles != null){	
				Utils.debug(this, "Files " + cachedFiles.length);
				for(File f : cachedFiles){
					File file = new File(destDir, f.getName());
					Utils.debug(this, "Copy " + f.getAbsolutePath() + " to " + file.getAbsolutePath());
					if(file.exists()){
						Utils.debug(this, file.getAbsolutePath() + " exists");
					}else{
						file.createNewFile();
						fileCopy(f, file);		
					}
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
}
