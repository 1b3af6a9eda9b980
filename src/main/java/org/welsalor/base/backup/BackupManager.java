/*
 * Copies the app's database files and shared-preference XML files into a folder on external
 * storage, records that backup, and copies the files back on restore. backup builds
 * MC_Backup/<package>/<minute stamp or AutoBackup>. It copies every file whose name starts with
 * the database name, then every .xml file in shared_prefs, joins the copied paths with commas and
 * stores them through BackupDao. restore takes that comma-joined string, closes the database,
 * deletes the current database files and copies the listed ones back. It then replaces the
 * preference files if any path contains .xml. mBackupDir keeps the folder of the latest backup for
 * subclasses.
 */
package org.welsalor.base.backup;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.base.dao.BaseDao;
import org.welsalor.base.util.DateUtil;
import org.welsalor.base.util.Utils;

public class BackupManager  {

	/**
	 * Set by each backup call to the folder just written; CacheBackupManager reads it after
	 * super.backup to place cache folders beside the database copy.
	 */
	protected File mBackupDir;
	
	/**
	 * Returns true only after the files are copied and recorded; any exception is printed and
	 * gives false, and files already copied stay in the folder.
	 */
	public boolean backup(Context context, String comment, boolean autoBackup){
		File backupDir = new File(Environment.getExternalStorageDirectory(), "MC_Backup");
		if(backupDir.exists() == false){
			backupDir.mkdirs();
		}

		File packageDir = new File(backupDir, context.getPackageName());
		if(packageDir.exists() == false){
			packageDir.mkdirs();
		}

		try {
			mBackupDir = new File(packageDir,
					autoBackup 
					? "AutoBackup" 
					: DateUtil.dateToString(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm"));
			if(mBackupDir.exists() == false){
				mBackupDir.mkdirs();
			}
			// Comma-separated absolute paths of every copied file; restore later splits exactly
			// this string on commas.
			StringBuilder backupFiles = null;
			{
				File dbFile;
				// importDB() decides whether the database sits in the files directory or in the
				// databases directory, and restore repeats the same choice so both sides use the
				// same location.
				if(ActivityHelper.me().importDB()){
					dbFile = context.getFileStreamPath(BaseDao.me().getDbName());
				}else{
					dbFile = context.getDatabasePath(BaseDao.me().getDbName());				
				}
		
				File oldFileDir = dbFile.getParentFile();
				if(oldFileDir.isDirectory()){				
					// The prefix match also picks up companion files named after the database,
					// e.g. x.db-journal for database x.db.
					String[] dbFiles = oldFileDir.list(new FilenameFilter() {	
						public boolean accept(File dir, String filename) {
							return filename.startsWith(BaseDao.me().getDbName());
						}
					});
					if(dbFiles != null && dbFiles.length > 0){
						for(String f : dbFiles){						
							File destFile = new File(mBackupDir, f);
							destFile.createNewFile();						
							File srcFile = new File(oldFileDir, f);
							fileCopy(srcFile, destFile);
							Utils.debug(BackupManager.class, srcFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
							if(backupFiles == null){
								backupFiles = new StringBuilder();
								backupFiles.append(destFile.getAbsolutePath());
							}else{
								backupFiles.append(",").append(destFile.getAbsolutePath());
							}
						}
					}					
				} 
				// Fallback when the directory listing copied nothing, so the path string always
				// holds at least the database copy before preference files are appended.
				if(backupFiles == null){				
					File dbBackFile = new File(mBackupDir, BaseDao.me().getDbName());
					//backup db file
					dbBackFile.createNewFile();
					fileCopy(dbFile, dbBackFile);
					Utils.debug(BackupManager.class, dbFile.getAbsolutePath() + " to " + dbBackFile.getAbsolutePath());
					
					backupFiles = new StringBuilder();
					backupFiles.append(dbBackFile.getAbsolutePath());
				}	
			}
			
			// Preference files are listed from the fixed /data/data/<package>/shared_prefs path; a
			// null listing is treated the same as an empty one.
			File configFileDir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
			String[] configFiles = configFileDir.list(new FilenameFilter() {		
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".xml");
				}
			});		
			if(configFiles != null && configFiles.length > 0){
				for(String fileName :configFiles){					
					File dstFile = new File(mBackupDir, fileName);
					dstFile.createNewFile();
					File srcFile = new File(configFileDir, fileName);
					fileCopy(srcFile, dstFile);
					Utils.debug(BackupManager.class, srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
					if(backupFiles == null){
						backupFiles = new StringBuilder();
						backupFiles.append(dstFile.getAbsolutePath());
					}else{
						backupFiles.append(",").append(dstFile.getAbsolutePath());
					}
				}				
			}
			// An automatic backup keeps a single record. If one already exists,
			// updateAutoBackupState is called with the auto comment instead of adding a second
			// record, since the files were overwritten in the same folder.
			if(autoBackup == true){
				String autoComment = context.getString(R.string.auto_backup_comment);
				if(BackupDao.me().hasAutoBackup()){
					BackupDao.me().updateAutoBackupState(autoComment);
				} else {					
					BackupDao.me().add(
							mBackupDir.getAbsolutePath(), 
							backupFiles.toString(),
							autoComment,
							autoBackup);
				}
			}else{
				BackupDao.me().add(
						mBackupDir.getAbsolutePath(), 
						backupFiles.toString(),
						comment,
						autoBackup);
			}

			Utils.debug(BackupManager.class, "backup:" + backupFiles.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * backupPath is either the comma-joined list that backup produced, a single file, or a folder.
	 * Before anything is deleted, every listed path must be readable, or the method returns false.
	 */
	public boolean restore(Context context, String dir, String backupPath){
		File dbFile;
		if(ActivityHelper.me().importDB()){
			dbFile = context.getFileStreamPath(BaseDao.me().getDbName());
		}else{
			dbFile = context.getDatabasePath(BaseDao.me().getDbName());				
		}
		Utils.debug(this, "File to restore:" + dbFile.getAbsolutePath());
		boolean restored = false;
		File oldFileDir = dbFile.getParentFile();
		try {			
			for(String path : backupPath.split(",")){
				if(!new File(path).canRead()){
					Utils.debug(this, path + " can not be read");
					return false;
				}
			}
			if(oldFileDir.isDirectory()){
				// The database is closed before its files are deleted and replaced, so no open
				// connection holds them during the swap.
				BaseDao.me().close();
				String[] dbFiles = oldFileDir.list(new FilenameFilter() {		
					public boolean accept(File dir, String filename) {
						return filename.startsWith(BaseDao.me().getDbName());
					}
				});
				Utils.debug(this, dbFiles.length + " db files to delete");
				if(dbFiles != null && dbFiles.length > 0){
					for(String f : dbFiles){				
						File oldFile = new File(oldFileDir, f);
						Utils.debug(this, "prepare to delete " + oldFile.getAbsolutePath());
						if(oldFile.exists()){
							Utils.debug(this, "Delete " + f + (oldFile.delete() ? " success" : " failed"));
						}else{
							Utils.debug(this, oldFile.getAbsolutePath() + " not exists");
						}
					}
				}
				String[] restoreFiles = backupPath.split(",");
				Utils.debug(this, "Restore Length:" + restoreFiles.length);
				if(restoreFiles.length > 0){
					for(String path : restoreFiles){
						File sf = new File(path);
						// A folder entry is treated as the backup folder itself: each database
						// file name just deleted is copied back from it, and the loop stops after
						// that folder.
						if(sf.isDirectory()){
							for(String f :dbFiles){
								File srcF = new File(sf, f);
								File desF = new File(oldFileDir, f);
								desF.createNewFile();	
								fileCopy(srcF, desF);
								restored = true;
								Utils.debug(this, srcF.getAbsolutePath() + " to " + desF.getAbsolutePath());
							}
							break;
						} else {
							// File entries are copied here only when named after the database;
							// .xml entries are handled further down.
							if(sf.getName().startsWith(BaseDao.me().getDbName())){						
								File srcF = new File(path);
								File desF = new File(oldFileDir, srcF.getName());
								if(!desF.exists()){
									Utils.debug(this, desF.getAbsolutePath() + " not exits,create it "
											+ desF.createNewFile());
								}
								fileCopy(srcF, desF);
								restored = true;
								Utils.debug(this, srcF.getAbsolutePath() + " to " + desF.getAbsolutePath());
							}
						}
					}
				}
			}
			// Fallback when nothing was restored above: backupPath is taken as one folder holding
			// the database file, or as the database file itself, and copied over dbFile.
			if(!restored){
				File sf = new File(backupPath);
				if(sf.isDirectory()){
					File sFile = new File(sf, BaseDao.me().getDbName());
					dbFile.createNewFile();
					fileCopy(sFile, dbFile);
					Utils.debug(this, sFile + " to " + dbFile.getAbsolutePath());
				} else {					
					dbFile.createNewFile();
					fileCopy(new File(backupPath), dbFile);
					Utils.debug(this, backupPath + " to " + dbFile.getAbsolutePath());
				}
			}
			
			// For example, "/a/x.db,/a/p.xml" contains ".xml" past index 0, so every current
			// preference file is deleted and each listed .xml path is copied into shared_prefs.
			if(backupPath.indexOf(".xml") > 0){				
				File prefDir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
				String[] prefFiles = prefDir.list(new FilenameFilter() {		
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".xml");
					}
				});				
				if(prefFiles != null && prefFiles.length > 0){				
					for(String f : prefFiles){	
						File old = new File(prefDir, f);
						old.delete();
						Utils.debug(this, "Delete " + old.getAbsolutePath() + " success");
					}
				}
				String[] fPaths = backupPath.split(",");
				if(fPaths != null && fPaths.length > 0){	
					
					for(String s : fPaths){
						if(s.endsWith(".xml")){
							File oldFile = new File(s);
							File newFile = new File(prefDir, oldFile.getName());
							if(newFile.exists()){
								newFile.delete();
							}
							newFile.createNewFile();
							fileCopy(oldFile, newFile);
							Utils.debug(this, oldFile.getAbsolutePath() + " to " + newFile.getAbsolutePath());
						}
							
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} 		
		return false;
	}

	/**
	 * 文件拷贝
	 * 
	 * @param srcFile
	 *            原文件
	 * @param destFile
	 *            目标文件
	 * @throws IOException
	 */
	protected void fileCopy(File srcFile, File destFile)
			throws IOException {
		// Copies the whole source in one transferTo call. The finally block closes both channels
		// and streams whether or not the copy fails, and the IOException is rethrown so backup or
		// restore falls into its catch and returns false.
		FileInputStream fis = new FileInputStream(srcFile);
		FileChannel in = fis.getChannel();// 得到对应的文件通道
		FileOutputStream fos = new FileOutputStream(destFile);
		FileChannel out = fos.getChannel();// 得到对应的文件通道
		try {
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			in.close();
			fis.close();
			out.close();
			fos.close();
		}
	}

}
