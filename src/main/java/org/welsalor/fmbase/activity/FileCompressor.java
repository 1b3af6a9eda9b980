/*
 * Compresses a set of files into a zip archive, or extracts a zip or gzip archive into the
 * archive's own folder, on a worker thread while dialogs on the UI thread show progress and ask
 * questions. onResume reads the job from the launching intent's extras and asks about overwriting
 * when needed. doAction then shows a waiting dialog and starts a ZipThread through a 100 ms timer.
 * The worker posts what-codes to the handler mEH; for each question or error dialog it sets
 * mResume false and polls until a button sets it back or toStop ends the job, sharing plain fields
 * such as mStop, mResume, mReplace and mbCheckBoxIsChecked with the UI. The thread's final
 * MSG_RESULT_OK or MSG_RESULT_CANCELED closes every dialog and finishes the activity with that
 * result.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

/**
 * Driven entirely by intent extras: "request_code" picks the job (5 compresses, 6 extracts),
 * "toDir" with "rarname" or "filename" names the archive, "ZIP" picks zip over gzip extraction,
 * and "srcfrom" with "srcfile" picks the compression source.
 */
public class FileCompressor extends Activity {
	/**
	 * What-codes posted to mEH; handleMessage compares msg.what against each one, so every value
	 * used there must stay distinct from the others.
	 */
	private final static int GZ_NOSPACE_MSG = 70000;
	private final static int INVALID_ZIP_FILE_MSG = 30000;
	private static final int GZ_EXCEPTION_MSG = 90000;
	private static final int INVALID_GZ_FILE_MSG = 80000;

	private static final int MSG_SAMEFILE_EXISTS_ON_UNZIP = 10000;
	private static final int MSG_SAMEFILE_EXISTS_ON_UNGZ = 60000;
	private static final int MSG_UNZIP_TO_SYS_DIR = 10005;
	private static final int MSG_UNZIPPROGRESS_SHOW = 10004;
	private static final int MSG_ZIPPROGRESS_SHOW = 10003;
	private static final int MSG_SAMEFILE_EXISTS_ON_UNZIP_ONLYONE = 100001;
	private static final int MSG_RESULT_OK = 10001;
	private static final int MSG_RESULT_CANCELED = 10002;
	private static final int MSG_CANCEL = 100002;

	private static final int ZIP_NOSPACE_MSG = 20000;
	private static final int UNZIP_EXCEPTION_MSG = 50000;
	private static final int ZIP_EXCEPTION_MSG = 40000;
	private static final int UNGZ_EXCEPTION_MSG = 100000;
	
	/**
	 * Archive file name read from the "rarname" extra when compression starts; joined to "toDir"
	 * to form the output path.
	 */
	private String zipName;
	/**
	 * Stays -1 until onResume reads "request_code"; run and the no-space handler branch on it
	 * afterwards.
	 */
	private int requestCode = -1;
	/**
	 * The archive being written during compression; the free-space checks measure against it and
	 * it is deleted when the user stops mid-way.
	 */
	private File cFile;
	/**
	 * Answer to the overwrite question, written by dialog buttons on the UI thread and read by the
	 * worker after its wait loop ends.
	 */
	boolean mReplace = false;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Buffer size in bytes (50 × 1024 = 51200) for the streams and copy buffers in both
	 * directions.
	 */
	private static final int BUFF_SIZE = 50 * 1024;
	private ProgressDialog mProgress;
	/**
	 * Checkbox inside the conflict dialog; its state is copied into mbCheckBoxIsChecked when the
	 * user presses yes or no.
	 */
	private CheckBox mcheckbox = null;
	/**
	 * When true, the last yes/no answer applies to every later conflict, so unzipFile stops
	 * asking.
	 */
	private boolean mbCheckBoxIsChecked = false;
	private List<File> filelist;
	/**
	 * Records which conflict button was pressed (1 yes, 2 no, 3 abort) so the dismiss listener can
	 * tell a button press from a dismissal by other means; reset to 0 on every dismiss.
	 */
	private int flag = 0;
	private ProgressDialog mProgDlgRemind;
	private ProgressDialog mProgressWait;
	private static String TAG = "FileCompressor";
	/**
	 * Shared clipboard singleton; compression reads its marked items when "srcfrom" is 14.
	 */
	private static FileClipBoard mfcbMarked = FileClipBoard.getInstance();
	/**
	 * Count of files zipped so far, used as the progress bar value; zipFiles resets it to 0 at the
	 * start of each archive.
	 */
	private static int zipFileCount = 0;
	/**
	 * Set by the worker as soon as run begins, so later onResume calls no longer start the job
	 * again.
	 */
	private boolean runFlag = false;
	/**
	 * Set by a dialog's buttons so its dismiss listener knows whether the dialog closed through a
	 * button; a dismissal without one stops the thread or quits.
	 */
	private boolean mDialogHandled = false;
	/**
	 * Tells the waiting dialog's dismiss listener whether the dismissal came from its cancel
	 * button (true, so stop the job) or from the code swapping in the progress bar or finishing
	 * (false, so only reset).
	 */
	private boolean mDismissInWaiting = true;
	/**
	 * Set once the no-space dialog has been shown; zipFiles then skips closing the output stream
	 * at its end.
	 */
	private boolean zip_nospace_flag = false;
	private boolean mNeedNotifyScanner = false;
	/**
	 * Storage helper from StorageManager.me, used for the free-space checks and for the storage
	 * name shown in no-space messages.
	 */
	private StorageManager msManager = null;

	/**
	 * The single worker; doAction creates it only once, and every stop request goes through its
	 * toStop.
	 */
	private ZipThread mThread = null;
	/**
	 * Starts the worker from a Timer thread about 100 ms after doAction; a TimerTask can be
	 * scheduled only once, which the null check on mThread in doAction respects.
	 */
	TimerTask mttStartThread = new TimerTask() {
		public void run() {
			if (null != mThread) {
				mThread.start();
			}
		}
	};

	/**
	 * Worker thread that runs the job chosen by requestCode; it talks to the UI only through mEH
	 * messages and the shared flags.
	 */
	private class ZipThread extends Thread {
		/**
		 * Set by toStop when the user or an error dialog ends the job; every copy and count loop
		 * checks it and quits early.
		 */
		boolean mStop;
		/**
		 * Handshake flag: the worker clears it before posting a question, then polls until a
		 * dialog button or toStop sets it back to true.
		 */
		boolean mResume;
		private Context mContext;
		private PowerManager.WakeLock mWakeLock;
		/**
		 * True when the archive holds exactly one file, so a conflict uses the single-file
		 * override dialog and declining ends the extraction.
		 */
		boolean mbOnlyone = false;

		/**
		 * Starts with mResume true so no wait loop is pending, then builds the wake lock and
		 * clears the shared answers.
		 */
		public ZipThread(Context context) {
			mStop = false;
			mResume = true;
			mContext = context;
			init();
		}

		/**
		 * Creates a dim-screen wake lock that keeps the screen on during the job; it also clears
		 * the overwrite answers so no choice from an earlier run carries over.
		 */
		private void init() {
			PowerManager powerManager = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, TAG);
			mNeedNotifyScanner = false;
			mbCheckBoxIsChecked = false;
			mReplace = false;
		}

		/**
		 * Releases the wake lock if it is still held when the thread object is finalized.
		 */
		public void finalize() {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		/**
		 * Sets mResume as well as mStop so any wait loop blocked on a dialog answer ends at once
		 * and the caller then sees the stop.
		 */
		public void toStop() {
			mResume = true;
			mStop = true;
		}

		public boolean isStop() {
			return mStop;
		}

		/**
		 * Counts regular files under a path recursively; a directory adds only its contents, so an
		 * empty or unlistable folder counts 0 and a plain file counts 1.
		 */
		private int getFileCount(File file) {
			int nFileCount = 0;

			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if (mStop) {
							Log.i(TAG, "stop count");
							break;
						} else {
							nFileCount += getFileCount(files[i]);
						}
					}
				}
			} else {
				nFileCount = 1;
			}

			return nFileCount;
		}

		/**
		 * Sums the per-entry counts; for [a.txt, dir{b, c}] the result is 3, which later makes run
		 * show the progress bar because it exceeds 1.
		 */
		private int getFileCount(List<File> fileList) {
			int nFileCount = 0;

			for (int i = 0; i < fileList.size(); i++) {
				if (mStop) {
					Log.i(TAG, "stop count");
					break;
				} else {
					nFileCount += getFileCount(fileList.get(i));
				}
			}

			return nFileCount;
		}

		/**
		 * Reads the archive once to count non-directory entries, giving the progress maximum for
		 * extraction; any read error is swallowed, so a broken or missing archive yields the count
		 * reached so far, 0 if opening fails.
		 */
		private int getCountUnzip(String unzipFile) {
			int count = 0;
			ZipInputStream zipIn = null;

			try {
				FileInputStream in = new FileInputStream(unzipFile);
				zipIn = new ZipInputStream(in);
				ZipEntry zipEntry = zipIn.getNextEntry();

				while (null != zipEntry) {
					if (mStop) {
						Log.i(TAG, "stop in while loop when get amount");
						break;
					}
					
					if (!zipEntry.isDirectory()){
						Log.i(TAG, "work out the amount");
						count++;
					}

					Log.i(TAG, "before getNext");
					// step through the entries in zip file
					zipEntry = zipIn.getNextEntry();
					Log.i(TAG, "after getNext");
				}
			} catch (Exception e) {
			} finally {
				// Runs whether counting finished, stopped or failed; the stream is only touched if
				// it was opened.
				Log.i(TAG, "close ZipInputStream");
				try {
					if (null != zipIn) {
						zipIn.closeEntry();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			Log.d(TAG, "the count of the files :" + count);

			return count;
		}

		/**
		 * Body of the worker: it holds the wake lock, runs compression (5) or extraction (6), then
		 * always ends by posting either RESULT_CANCELED, when stopped, or RESULT_OK.
		 */
		public void run() {
			Log.i(TAG, "==> run thread now");
			// tell mPowerManager to stay on
			mWakeLock.acquire();
			// Marks the job as started so onResume will not start it again.
			runFlag = true;
			File targetFile = null;
			
			// requestCode was set in onResume before doAction created this thread.
			switch (requestCode) {
			case 5:
				Log.i(TAG, "start to compress");
				// if the files chosen in clip
				// create the zip file
				int srcfrom = bundle.getInt("srcfrom");

				// Source 13 compresses the single path in "srcfile"; a missing extra or a
				// nonexistent file ends the job with RESULT_CANCELED before anything is written.
				if (13 == srcfrom) {
					// if the srcfrom is browser
					filelist = new ArrayList<File>();
					String src = bundle.getString("srcfile");
					if (src == null) {
						Log.e(TAG,
								"can not get srcfile value in bundle in thread.run");

						// send faliure msg back
						Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,
								0, 0, null);
						mEH.sendMessage(msg);
						return;
					}

					// Only an existing path may be compressed; otherwise the job is cancelled.
					File f = new File(src);
					if (f == null || !f.exists()) {
						Log.e(TAG,
								"the src file is invalid in thread.run");

						// send faliure msg back
						Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,
								0, 0, null);
						mEH.sendMessage(msg);
						return;
					}

					filelist.add(f);
				} else if (14 == srcfrom) {
					// if the srcfrom is clip
					if (mfcbMarked.hasValidData() == false
							|| mfcbMarked.getOperation() != 4) {
						Log.e(TAG,
								"there are no valid data in clip or the data is not for compress");

						// send faliure msg back
						Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,
								0, 0, null);
						mEH.sendMessage(msg);
						return;
					}

					// Source 14 takes every item marked on the clipboard, but only if the
					// clipboard holds valid data for operation 4; filelist replaces any list
					// doAction read from the bundle.
					filelist = mfcbMarked.getItemsInList();
				} else {
					Log.e(TAG, "unknown srcfrom value in thread.run");

					// send faliure msg back
					Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED, 0, 0,
							null);
					mEH.sendMessage(msg);
					return;
				}

				// Output archive is toDir + "/" + rarname, built below.
				zipName = bundle.getString("rarname");
				String toDir = bundle.getString("toDir");

				//get the amount of files to compress
				int total = getFileCount(filelist);
				// Counting can be interrupted by toStop, in which case nothing is zipped and the
				// thread reports RESULT_CANCELED.
				if (mStop) {
					Log.i(TAG, "stop in get count");
					break;
				}
				// the progress bar will only be shown when there is more than one file
				if (1 < total) {
					// arg1 carries the total, which becomes the bar's maximum; for a single file
					// the indeterminate waiting dialog stays up instead.
					Message msg = mEH.obtainMessage(MSG_ZIPPROGRESS_SHOW,
							total, 0, null);
					mEH.sendMessage(msg);
				}

				// create the zip
				try {
					Log.i(TAG, "start to zip file");
					// Built before zipping so the catch blocks below can delete a partial archive.
					targetFile = new File(toDir + "/" + zipName);
					
					// Published to the space checks in zipFile and to the no-space dialog, which
					// names the storage holding this file.
					cFile = targetFile;
					
					// start to zip
					zipFiles(filelist, targetFile);
				} catch (ZipException e) {
					Log.d(TAG, " catch a ZipException e");
					// A failed archive is removed before the error dialog is shown, so no broken
					// zip is left behind.
					targetFile.delete();
					e.printStackTrace();
					onZipException();
				} catch (IOException e) {
					Log.d(TAG, "==>  _COMPRESS222 : catch a IOException e");
					e.printStackTrace();
					targetFile.delete();
					onZipException();
				}
				break;

			case 6:
				Log.i(TAG, "start to decompress");
				// Location of the archive to extract; both zip and gzip paths are built from the
				// same two extras.
				String path = bundle.getString("toDir") + "/"
						+ bundle.getString("filename");

				if (bundle.getBoolean("ZIP")) {
					try {
						// Counting first gives the progress maximum; extraction only starts if the
						// count was not interrupted by a stop.
						int amount = getCountUnzip(path);
						if (!mStop) {
							if (1 < amount) {
								Message msg = mEH.obtainMessage(
										MSG_UNZIPPROGRESS_SHOW, amount, 0,
										null);
								mEH.sendMessage(msg);
							} else if (1 == amount) {
								// With exactly one file, a name clash asks with the single-file
								// dialog rather than the yes/no/all dialog.
								mbOnlyone = true;
							}
							unzipFile(path);
						}
					} catch (Exception e) {
						e.printStackTrace();

						// After an extraction error, a storage check with 0 extra bytes decides
						// between the no-space dialog and the general extraction error dialog.
						if (!msManager.hasEnoughSpace(new File(path), 0)) {
							onNoEnoughSpace();
						} else {
							Log.d(TAG, "==> _DECOMPRESS ZIP : IO Exception 2");
							// send IO exception back
							Message msg = mEH.obtainMessage(
									UNZIP_EXCEPTION_MSG, 0, 0, e.getMessage());
							mEH.sendMessage(msg);

							// keep alive
							mResume = false;
							// Blocks until the error dialog's handlers call toStop, which sets
							// mResume and lets the thread report RESULT_CANCELED.
							while (!mResume) {
								try {
									join(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					
					if (mNeedNotifyScanner){
						// need to notify media scanner to add data into db
						Log.i(TAG, "notify media scanner to scan sdcard again");
						FileUtil.notifyMediaScanner(mContext, null);
					}
				} else {
					String source = bundle.getString("toDir") + "/"
							+ bundle.getString("filename");
					// Drops the last three characters of the archive path, for example
					// "/mnt/sdcard/a.txt.gz" becomes "/mnt/sdcard/a.txt"; source and path hold the
					// same text, so using path's length is equivalent.
					String target = source.substring(0, path.length() - 3);
					decompressGzipFile(source, target);
				}
				break;
			default:
				break;
			}
			
			Log.d(TAG, "==> Thread exits ");
			
			// tell mPowerManager to release wake lock
            mWakeLock.release();
            // Exactly one of the two result messages is sent here, and it closes the activity on
            // the UI thread.
            Message msg;
            //mStop will be true when click cacel button
            if (mStop){
                // mStop is true after any cancel button, abort choice, error dialog or onStop.
                msg = mEH.obtainMessage(MSG_RESULT_CANCELED, 0, 0, null);
            } else {
            	//let user know the name of zip file
            	if (5 == requestCode
            			&& targetFile != null){
            		// Hands the new archive's absolute path back to the caller through the result
            		// intent that quitWithResult passes to setResult.
            		intent.putExtra("NEW_FILE", targetFile.getAbsolutePath());
            	}
            	
            	msg = mEH.obtainMessage(MSG_RESULT_OK, 0, 0, null);
            }
            mEH.sendMessage(msg);
		}

		/**
		 * Clears mStop so the wait loop depends only on the dialog's answer, posts
		 * ZIP_NOSPACE_MSG, then pauses about 100 ms at a time until a button or dismissal calls
		 * toStop.
		 */
		private void onNoEnoughSpace() {        
            mStop = false;
            Message msg = mEH.obtainMessage(ZIP_NOSPACE_MSG, 0, 0, "");
            mEH.sendMessage(msg);
            
            //keep alive
            mResume = false;
            while (!mResume && !mStop) {
            	try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
		}
		
		/**
		 * Same wait pattern as onNoEnoughSpace, but posts ZIP_EXCEPTION_MSG; the handler's dialog
		 * ends the wait through toStop, so run then reports RESULT_CANCELED.
		 */
		private void onZipException() {        
		    mStop = false;
		    Message msg = mEH.obtainMessage(ZIP_EXCEPTION_MSG, 0, 0, "");
		    mEH.sendMessage(msg);
		    
		    //keep alive
		    mResume = false;
		    while (!mResume && !mStop) {
		    	try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
		}
		
		/**
		 * Same wait pattern, posting MSG_UNZIP_TO_SYS_DIR; its dialog ends the wait through
		 * toStop.
		 */
		private void onUnzipToSysDir() {        
		    mStop = false;
		    Message msg = mEH.obtainMessage(MSG_UNZIP_TO_SYS_DIR, 0, 0, "");
		    mEH.sendMessage(msg);
		    
		    //keep alive
		    mResume = false;
		    while (!mResume && !mStop) {
		    	try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
		}

		/**
		 * Streams the gzip file through a 1024-byte buffer into target, creating target first if
		 * absent; on any error the partial output is deleted and the thread waits on either the
		 * no-space dialog or the invalid-gzip toast.
		 */
		public void decompressGzipFile(String source, String target) {
			File decompressedFile = new File(target);
			
			try {
				if (!decompressedFile.exists()){
					decompressedFile.createNewFile();
				}
				
				FileInputStream fin = new FileInputStream(source);
				GZIPInputStream gzin = new GZIPInputStream(fin);
				FileOutputStream fout = new FileOutputStream(target);
				byte[] buf = new byte[1024];
				int num;

				// write the decompressed file into the destination path
				while (-1 != (num = gzin.read(buf, 0, buf.length))) {
					fout.write(buf, 0, num);
				}

				// close the gzip file
				gzin.close();
				fout.close();
				fin.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				if (decompressedFile.exists()){
					decompressedFile.delete();
				}
				// The free-space test multiplies as long: for example 1,000,000 free blocks of
				// 4096 bytes is 4,096,000,000, which would overflow an int; fewer than 1024 bytes
				// free is treated as a full card.
				StatFs sf = new StatFs("/mnt/sdcard");

				// less than 1 KB available
				if ((long) sf.getAvailableBlocks() * sf.getBlockSize() < 1024) {
					onNoEnoughSpace();
				} else {
					// Not a space problem, so the file is reported as an invalid gzip; the handler
					// calls toStop at once, which ends the wait below.
					mStop = false;
		            Message msg = mEH.obtainMessage(INVALID_GZ_FILE_MSG, 0, 0, "");
		            mEH.sendMessage(msg);
		            mResume = false;
		            while (!mResume && !mStop) {
		            	try {
							join(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		            }
				}
			}			
		}

		/**
		 * Adds one file or folder tree to the open zip stream, naming entries by their path
		 * relative to the first folder given; each file is checked for space before being read,
		 * and a stop during copying deletes the whole archive.
		 */
		public void zipFile(File resFile, ZipOutputStream zipout, String rootpath)
				throws IOException {
			Log.i(TAG, "==> zipFile : " + resFile.getName());
			// An empty rootpath adds no separator: compressing folder "docs" gives entry name
			// "docs", and its child "a.txt" then gets "docs/a.txt".
			rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator)
					+ resFile.getName();
			// A folder becomes an entry ending in "/", which zip readers treat as a directory,
			// followed by each child in turn.
			if (resFile.isDirectory()) {
				File[] fileList = resFile.listFiles();
				// add the directory entry to the zip
				zipout.putNextEntry(new ZipEntry(rootpath + "/"));
				// An unreadable folder lists as null and stays an empty entry.
				if (fileList == null) {
					return;
				}

				for (File file : fileList) {
					zipFile(file, zipout, rootpath);
					if (mStop) {
						Log.i(TAG, "==> stop the for loop in zipFile");
						break;
					}
				}
			} else {
				// The space check asks whether the archive's storage can take this file's
				// uncompressed length more.
				long len = resFile.length();
				boolean hasEnoughSpace = msManager.hasEnoughSpace(cFile, len);
				
				if (hasEnoughSpace) {
					byte[] buffer = new byte[BUFF_SIZE];
					BufferedInputStream in = new BufferedInputStream(
							new FileInputStream(resFile), BUFF_SIZE);
					zipout.putNextEntry(new ZipEntry(rootpath));

					int realLength;
					while ((realLength = in.read(buffer)) != -1) {
		                if (mStop) {
		                    Log.i(TAG, "stop in zipFile");
		                    cFile.delete();
		                    break;
		                }
		                zipout.write(buffer, 0, realLength);
		            }
					in.close();
					zipout.flush();
					zipout.closeEntry();
	                if (!mStop) {
	                	// Only completed files advance the bar; the count is post-incremented, so
	                	// the bar shows the number finished before this one.
	                	mProgress.setProgress(zipFileCount++);
	                }				
				} else {
					// Blocks on the no-space dialog; when that dialog stops the job, the
					// incomplete archive is removed.
					onNoEnoughSpace();
					if (mStop) {
						Log.i(TAG, "==> stop for no space");
		                cFile.delete();
		            }				
				}
			}
		}

		/**
		 * zip file
		 * 
		 * @param resFileList compress file queue
		 * @param zipFile compress file
		 * @throws IOException
		 */
		private void zipFiles(List<File> resFileList, File zipFile) throws IOException {
			// Opens the archive for writing (replacing any existing file), then adds each source
			// in order under its own name; a source equal to the archive path is skipped so the
			// zip never tries to include itself.
			Log.i(TAG, "==> zipFiles");
			BufferedOutputStream buf = new BufferedOutputStream(
					new FileOutputStream(zipFile), BUFF_SIZE);
			ZipOutputStream zipout = new ZipOutputStream(buf);
			// The counter is static, so it must be reset here or progress would continue from an
			// earlier archive.
			zipFileCount = 0;
			for (File resFile : resFileList) {
				if (mStop) {
					Log.i(TAG, "stop in ziping");
					// Stopping between sources closes the stream before deleting, so the partial
					// archive file can be removed.
					zipout.close();
            		cFile.delete();
					return;
				}
				
				if (!resFile.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
					zipFile(resFile, zipout, "");
				} else {
					Log.d(TAG, "same file : " + resFile.getAbsolutePath());
				}
			}
			
			// Once the no-space dialog has run, the stream is left unclosed at this point.
			if (!zip_nospace_flag)
		        zipout.close();
		}
		
        /**
         * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Requiring the separator stops a sibling like "/mnt/sdcard/xy" from passing as inside
            // "/mnt/sdcard/x"; an entry "../y" under "/mnt/sdcard/x" resolves to "/mnt/sdcard/y"
            // and fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }

        /**
         * Extracts every entry into the archive's own folder in stream order, counting finished
         * files on the progress bar; name clashes are settled by asking the UI and waiting, and a
         * stop deletes the file being written.
         */
        private void unzipFile(String zipFileName) throws Exception {
            File f = new File(zipFileName);
            File tempFile = new File(f.getParent());
            String strPath = tempFile.getAbsolutePath();
            Message msg;
            
            FileInputStream in = new FileInputStream(zipFileName);
            ZipInputStream zipIn = new ZipInputStream(in);
            ZipEntry zipEntry = zipIn.getNextEntry();
            int fileCurrentCount = 0;

            // An archive without a first entry is reported as invalid; that handler calls toStop
            // right away, which ends this wait.
            if (null == zipEntry) {
            	mStop = false;
	            msg = mEH.obtainMessage(INVALID_ZIP_FILE_MSG, 0, 0, "");
	            mEH.sendMessage(msg);
	            mResume = false;
	            while (!mResume && !mStop) {
	            	try {
						join(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
            } else {
 	            // The first check compares free space with the archive's own size before anything
 	            // is written.
 	            boolean hasEnoughSpace = msManager.hasEnoughSpace(f, f.length());
 	            if (hasEnoughSpace) {
                    while (null != zipEntry) { 
                    	// log only every tenth entry
                        if (fileCurrentCount % 10 == 0) {
                            Log.d(TAG, "fileCurrentCount=" + fileCurrentCount);
                        }
                        
                        if (mStop) {
                        	Log.i(TAG, "stop in while loop");
                            break;
                        }
                        
                        // Resets the handshake flag before each entry so a conflict question
                        // always starts from a known state.
                        mResume = true;
                        
                        // Space is checked again before every entry, with 0 extra bytes asked for;
                        // a failure shows the no-space dialog and ends extraction.
                        if (!msManager.hasEnoughSpace(f, 0)) {
                    		onNoEnoughSpace();
                    		break;
                    	}

                        // path of the entry on disk
                        String strtemp = strPath + "/" +  zipEntry.getName();
                        // Entry names are joined to the folder with "/", so an entry whose path
                        // equals the archive's own path is skipped rather than overwriting the
                        // file being read.
                        if (strtemp.equals(zipFileName)) {
                            // the entry would overwrite the archive itself, skip it
                            Log.d(TAG, "==> same file: " + zipFileName);
                            zipEntry = zipIn.getNextEntry();
                            continue;
                        }
                        
                        File file = new File(strtemp);
                        // Entries whose resolved path leaves the extraction folder, such as names
                        // containing "../", are skipped and the next entry is read.
                        if (!isInsideDir(tempFile, file)) {
                            // the entry would land outside the extraction directory, skip it
                            Log.d(TAG, "==> entry outside target dir: " + zipEntry.getName());
                            zipEntry = zipIn.getNextEntry();
                            continue;
                        }
                        // skip the entry if both the entry and the existing file are directories 
                        if (file.exists()) {
                            // An existing folder already satisfies a directory entry, so there is
                            // nothing to ask or create.
                            if (zipEntry.isDirectory() && file.isDirectory()){
                                zipEntry = zipIn.getNextEntry();
                                continue;
                            }
                            
                            Log.i(TAG, "handle same file issue");
                            // same name file found in sdcard
                            // if select yes to all
                            if (mbCheckBoxIsChecked) {
                            	Log.i(TAG, "is for all");
                                // With "apply to all" checked and the last answer no, each
                                // clashing file is skipped without asking, but still advances the
                                // bar.
                                if (!mReplace) {
                                    Log.d(TAG, "==> Doesn't replace source file for all");
                                    zipEntry = zipIn.getNextEntry();
                            		Log.i(TAG, "update progress bar");
                                    mProgress.setProgress(++fileCurrentCount);

                                    continue;
                                }
                            } else {
                            	Log.i(TAG, "show dialog");
                                // send notification to ask for is to delete this file
                            	mResume = false;
                            	// The single-file dialog receives the clashing file's name through
                            	// msg.obj to show in its message.
                            	if (!mbOnlyone){
                                msg = mEH.obtainMessage(
                                        MSG_SAMEFILE_EXISTS_ON_UNZIP, 0, 0, null);                            
                            	} else {
                            		msg = mEH.obtainMessage(
                                            MSG_SAMEFILE_EXISTS_ON_UNZIP_ONLYONE, 0, 0, file.getName().trim());
                            	}
                                mEH.sendMessage(msg);

                                // wait on answer
                                while (!mResume){
                                	// Pauses about 100 ms per pass until a dialog button sets
                                	// mResume or toStop does; join may throw InterruptedException,
                                	// which propagates to run's catch.
                                	join(100);
                                }
                                // The abort button or a dismissal without an answer calls toStop,
                                // which lands here.
                                if (mStop) {
                                    Log.i(TAG, "stop by user");
                                    break;
                                }
                                
                                if (!mReplace) {
                                    Log.d(TAG, "==> Doesn't  replace source file");
                                    // Declining the override of the only file leaves nothing to
                                    // extract, so the UI is told to show the cancel-wait dialog
                                    // and the loop ends.
                                    if (mbOnlyone){
                                    	Log.i(TAG, "break for only one file");
                                    	msg = mEH.obtainMessage(MSG_CANCEL, 0, 0, null);                            
                                    	mEH.sendMessage(msg);
                                    	break;
                                    }
                                    zipEntry = zipIn.getNextEntry();
                                    mProgress.setProgress(++fileCurrentCount);
                                    Log.i(TAG, "update progress bar");

                                    continue;
                                }
                            }
                        }

                        // write file entries, create directory entries
                        if (!zipEntry.isDirectory()) {
                            // if doesn't exit the path of file, create it
                            File parent = file.getParentFile();
                            // Entries may name files in folders that have no entry of their own,
                            // so missing parents are made first.
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }

                            Log.d(TAG, "==> decompressor file name :" + strtemp);
                            FileOutputStream fileout = new FileOutputStream(file);
                            byte[] buffer = new byte[BUFF_SIZE];
                            int realLength;
                            
                            while ((realLength = zipIn.read(buffer)) > 0) {
                                // A stop mid-file deletes the partly written file before leaving
                                // the copy loop.
                                if (mStop) {
                                	Log.i(TAG, "stop in decompress file");
                                	file.delete();
                                    break;
                                }
                                fileout.write(buffer, 0, realLength);
                            }
                            fileout.close();
                            
                            //calculate the progress information
                            if (file.exists()) {
                               // The bar only advances when the output file exists after writing.
                               mProgress.setProgress(++fileCurrentCount);
                               Log.i(TAG, "update progress bar");
                            }
                        } else {
                            // Creates only the last path level; file entries above make their own
                            // parent folders.
                            file.mkdir();
                            Log.d(TAG, "==> zipEntry dir : " + zipEntry);
                        }

                        // The next entry is read only while running; after a stop, the file for
                        // the current entry is removed and the loop ends.
                        if (!mStop) {
                        	Log.i(TAG, "before getNextEntry");
                            zipEntry = zipIn.getNextEntry();
                            Log.i(TAG, "after getNextEntry");
                        } else {
                        	Log.i(TAG, "stop in while loop");
                        	if (file.exists()) {
                        		Log.i(TAG, "delete the file");
                        		file.delete();
                        	}
                            break;
                        }
                    }
                    
                    // Reached after all entries, a stop, a no-space break or a declined single
                    // file.
                    Log.i(TAG, "before closeEntry");
                    // finish unzip
                    zipIn.closeEntry();

                    Log.i(TAG, "after closeEntry");
                } else {
                	onNoEnoughSpace();
                }
            }
        }
	}

	/**
	 * handle the message
	 */
	private class ZipThreadHandler extends Handler {
		/**
		 * construct the function
		 * 
		 * @param looper Looper
		 */
		public ZipThreadHandler(Looper looper) {
			// Bound to the looper given by the activity, so handleMessage and all its dialogs run
			// on that thread.
			super(looper);
		}

		/**
		 * rewrite the method to handle message
		 * 
		 * @param msg
		 *            Message
		 */
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on msg.what: progress codes switch the waiting dialog to a bar, result
			// codes close the activity, and question or error codes show a dialog whose buttons
			// resume or stop the worker.
			if (msg.what == MSG_ZIPPROGRESS_SHOW) {
				// Cleared first so the waiting dialog's dismiss listener does not treat this swap
				// as a user cancel.
				mDismissInWaiting = false;
				mProgressWait.dismiss();				
				mProgress.setMessage(getString(R.string.waiting_compressing));
				mProgress.setTitle(R.string.alert_dialog_compress);				
				
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// arg1 is the file total counted by the worker, so each finished file moves the
				// bar by one step.
				mProgress.setMax(msg.arg1);								
				mProgress.setProgress(0);
				mProgress.show();
			}
			
			if (msg.what == MSG_UNZIPPROGRESS_SHOW) {
				int amount = msg.arg1;
				
				mDismissInWaiting = false;
				mProgressWait.dismiss();
				mProgress.setMessage(getString(R.string.waiting_decompressing));
                mProgress.setTitle(R.string.alert_dialog_decompress);
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setMax(amount);
				mProgress.setProgress(0);
				mProgress.show();
			}
			
			// Both result codes dismiss every dialog before finishing, so no window outlives the
			// activity.
			if (msg.what == MSG_RESULT_OK) {
				mProgressWait.dismiss();
				mProgress.dismiss();
				mProgDlgRemind.dismiss();
				
				quitWithResult(Activity.RESULT_OK);
			} else if (msg.what == MSG_RESULT_CANCELED) {
				mProgressWait.dismiss();
				mProgress.dismiss();
				mProgDlgRemind.dismiss();
				
				quitWithResult(Activity.RESULT_CANCELED);
			} else if (msg.what == MSG_SAMEFILE_EXISTS_ON_UNZIP) {
				// Ignored when no worker exists; otherwise asks replace, skip or abort for a
				// clashing file with an "apply to all" checkbox.
				if (mThread != null) {
					mDialogHandled = false;
					LayoutInflater layoutinfl;
	
					layoutinfl = LayoutInflater.from(FileCompressor.this);
	
					View content = layoutinfl.inflate(
							R.layout.dlg_content_conflict, null);
	
					mcheckbox = (CheckBox) content
							.findViewById(R.id.dlg_conflict_cb);
	
					mcheckbox.setClickable(true);
					// The checkbox starts unchecked each time, so "apply to all" only holds when
					// ticked on the latest question.
					mcheckbox.setChecked(false);
	
					new MyAlertDialog.MyBuilder(FileCompressor.this)
							.setTitle(R.string.menu_decompress)
							.setView(content)
							.setPositiveButton(
									R.string.alert_dialog_on_samefile_yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Yes: replace this file, remember the checkbox, and
											// release the worker's wait by setting its mResume.
											mDialogHandled = true;
											mReplace = true;
											// continue the decompressing
											// processing
											mThread.mResume = true;
											flag = 1;
											mbCheckBoxIsChecked = mcheckbox
													.isChecked();
											Log.i(TAG,
													"checkbox in positive is "
															+ mcheckbox.isChecked()
															+ mbCheckBoxIsChecked);
										}
									})
							.setNeutralButton(
									R.string.alert_dialog_on_samefile_no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// No: keep the existing file; with the checkbox ticked
											// later clashes are skipped silently.
											mDialogHandled = true;
											mReplace = false;
											// continue the decompressing
											// processing
											mThread.mResume = true;
											flag = 2;
											mbCheckBoxIsChecked = mcheckbox
													.isChecked();
											Log.i(TAG,
													"checkbox in nau is "
															+ mcheckbox.isChecked()
															+ mbCheckBoxIsChecked);
										}
									})
							.setNegativeButton(
									R.string.alert_dialog_on_samefile_abort,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// stop the unzip thread
											mThread.toStop();
											// Abort: toStop ends the wait and makes unzipFile
											// leave its loop.
											flag = 3;
										}
									})
							.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
						
										@Override
										public void onDismiss(DialogInterface arg0) {
											// Any dismissal not caused by one of the three
											// buttons, such as the back key, stops the worker and
											// closes the progress bar.
											if (flag != 1
													&& flag != 2
													&& flag != 3) {
												mThread.toStop();
												mProgress.dismiss();
											}
											flag = 0;
										}
									});
				}
			} else if (msg.what == MSG_SAMEFILE_EXISTS_ON_UNZIP_ONLYONE) {
				if (mThread != null) {
					// Override question for a single-file archive; the clashing file's name comes
					// in msg.obj.
					new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind)
							.setMessage(
									(msg.obj.toString() + "\n" + getResources()
											.getString(R.string.override)))
							.setPositiveButton(R.string.alert_dialog_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											mDialogHandled = true;
											mReplace = true;
											// continue the decompressing
											// processing
											mThread.mResume = true;
										}
									})
							.setNegativeButton(R.string.alert_dialog_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											mDialogHandled = true;
											mReplace = false;
											// continue the decompressing
											// processing
											mThread.mResume = true;
										}
									}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
												
												@Override
												public void onDismiss(DialogInterface arg0) {
											            // Closing without pressing OK or Cancel stops the
											            // worker instead of leaving it waiting.
											            if (!mDialogHandled) {
											                mThread.toStop();
															mProgress.dismiss();
											            }
												}
											});
				}
			} else if (msg.what == ZIP_NOSPACE_MSG) {
				// Also marks the no-space state that zipFiles checks before closing its stream.
				mDialogHandled = false;
				zip_nospace_flag = true;
				String noSpace;
				
				// For compression, the message names the storage that holds the archive being
				// written.
				if (requestCode == 5) {
					noSpace = String.format(getString(R.string.msg_nospace_fmt),
									msManager.getStorageNameByFile(cFile));
					
					new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind)
						.setMessage(noSpace)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {											
										mDialogHandled = true;
										mThread.toStop();
										mProgress.dismiss();
									}
						}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
					            if (!mDialogHandled) {
					                mThread.toStop();
								}
							}					
						});
				} else if (requestCode == 6) {
					// For extraction, the storage named is the one holding the source archive.
					String path = bundle.getString("toDir") + "/"
									+ bundle.getString("filename");
					
					noSpace = String.format(getString(R.string.msg_nospace_fmt),
											msManager.getStorageNameByFile(new File(path)));
					
					if (bundle.getBoolean("ZIP")) {
					    new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind).setMessage(
                                noSpace)
                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mDialogHandled = true;
                                        mThread.toStop();
                                        mProgress.dismiss();
                                    }
                                }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    
                                    public void onDismiss(DialogInterface arg0) {
                                        if (!mDialogHandled) {
                                            mThread.toStop();
                                        }
                                    }
                                });
					} else {
						// For gzip extraction, a fixed message is shown instead of the storage
						// name.
						new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind).setMessage(
	                                R.string.ungzipnoSpace)
	                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

	                                    public void onClick(DialogInterface dialog, int whichButton) {
	                                        mDialogHandled = true;
	                                        mThread.toStop();
	                                        mProgress.dismiss();
	                                    }
	                                }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
	                                    
	                                    public void onDismiss(DialogInterface arg0) {
	                                        if (!mDialogHandled) {
	                                            mThread.toStop();
	                                        }
	                                    }
	                                });
					}
				}
			} else if (msg.what == ZIP_EXCEPTION_MSG) {
			    // Shown after a zip write fails and the partial archive was deleted; OK or any
			    // dismissal stops the worker, which then reports RESULT_CANCELED.
			    mDialogHandled = false;
			    new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind)
			    .setMessage(R.string.zipException)
			    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
    
			        public void onClick(DialogInterface dialog, int whichButton) {
			            mDialogHandled = true;
			            mThread.toStop();
			            mProgress.dismiss();
			        }
			    }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			        
			        public void onDismiss(DialogInterface arg0) {
			            if (!mDialogHandled) {
			                mThread.toStop();
			            }
			        }
			    });
			} else if (msg.what == MSG_UNZIP_TO_SYS_DIR) {
				// OK or any dismissal stops the worker waiting in onUnzipToSysDir.
				mDialogHandled = false;
			    new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind)
			                            .setMessage(R.string.dlg_msg_unzip_to_sys_dir)
			                            .setPositiveButton(R.string.alert_dialog_ok, 
			                                    new DialogInterface.OnClickListener() {
			            
			                                        public void onClick(DialogInterface dialog, int whichButton) {
			                                            mDialogHandled = true;
			                                            mThread.toStop();
			                                            mProgress.dismiss();
			                                        }
			                            }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			                                
			                                public void onDismiss(DialogInterface arg0) {
			                                    if (!mDialogHandled) {
			                                        mThread.toStop();
			                                    }
			                                }
			                            });
			} else if (msg.what == UNZIP_EXCEPTION_MSG) {				
                // Shown when extraction threw and space was not the cause; either way out of the
                // dialog stops the worker.
                mDialogHandled = false;
                new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind)
                                        .setMessage(R.string.unzipException)
                                        .setPositiveButton(R.string.alert_dialog_ok, 
                                         new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        mDialogHandled = true;
                                                        mThread.toStop();
                                                        mProgress.dismiss();
                                                    }
                                                }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    
                                                    public void onDismiss(DialogInterface arg0) {
                                                        if (!mDialogHandled) {
                                                            mThread.toStop();
                                                        }
                                                    }
                                                });
			} else if (msg.what == INVALID_ZIP_FILE_MSG) {
                // No dialog here: the worker is stopped at once, so its wait for an empty archive
                // ends without user input.
                mThread.toStop();
                Toast.makeText(FileCompressor.this, R.string.invalidZipFile,
                        Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
            } else if (msg.what == UNGZ_EXCEPTION_MSG) {
			    new MyAlertDialog.MyBuilder(FileCompressor.this).setTitle(R.string.remind)
			    .setMessage(R.string.ungzipException)
			    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
    
			        public void onClick(DialogInterface dialog, int whichButton) {
			            mDialogHandled = true;
			            mThread.toStop();
			            mProgress.dismiss();
			        }
			    }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			        
			        public void onDismiss(DialogInterface arg0) {
			            if (!mDialogHandled) {
			                mThread.toStop();
			            }
			        }
			    });
			} else if (msg.what == INVALID_GZ_FILE_MSG) {
			    // Same as the invalid zip case; stopping right away releases the worker waiting in
			    // decompressGzipFile.
			    mThread.toStop();
			    Toast.makeText(FileCompressor.this, R.string.invalidGzipFile,
                        Toast.LENGTH_SHORT).show();
			    mProgress.dismiss();
			} else if (msg.what == MSG_CANCEL) {
				// Replaces the progress dialogs with the non-cancelable wait dialog until the
				// worker's final result message closes it.
				mProgressWait.dismiss();
				mProgress.dismiss();
				mProgDlgRemind.show();
			}
		}
	}

	/**
	 * Created during field initialization, so it binds to the looper of the thread constructing
	 * the activity, the main thread for an Activity.
	 */
	ZipThreadHandler mEH = new ZipThreadHandler(Looper.myLooper());

    /**
     * Leaving the screen closes every dialog and asks the worker to stop, so a job does not keep
     * running after the activity stops.
     */
    protected void onStop() {
        Log.i(TAG, "==> onStop");
        
        Log.i(TAG, "stop all");
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
        
        if (mProgressWait != null) {
            if (mProgressWait.isShowing()) {
                mProgressWait.dismiss();
            }
        }
        
        if (mProgDlgRemind != null) {
            if (mProgDlgRemind.isShowing()) {
                mProgDlgRemind.dismiss();
            }
        }        
        
        if (mThread != null) {
            mThread.toStop();
        }
        
        super.onStop();
    }
    
	/**
	 * Sets up the three dialogs before any job starts; the job itself begins in onResume.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i(TAG, "==> onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		msManager = StorageManager.me(this);
		Log.i(TAG, "==> onCreate !");

		intent = getIntent();
		bundle = intent.getExtras();
		// Without extras there is no job description, so the activity closes at once.
		if (bundle == null) {
			FileCompressor.this.finish();
		} else {
			mProgressWait = new ProgressDialog(FileCompressor.this);
			
			mProgDlgRemind = new ProgressDialog(FileCompressor.this);
			mProgDlgRemind.setMessage(getString(R.string.dlg_msg_wait_cancel));
			// Not cancelable, so it stays up until the worker's final result message closes it.
			mProgDlgRemind.setCancelable(false);
			
			mProgress = new ProgressDialog(FileCompressor.this);
			
			// Cancel on the progress bar stops the worker and shows the wait dialog until the
			// worker posts its result.
			mProgress.setButton(
	                                    getString(R.string.cancle),
	                                    new DialogInterface.OnClickListener() {
	                                        public void onClick(
	                                                DialogInterface dialog,
	                                                int which) {
	                                            Log.v(TAG, "==>cancel in progress dialog");
	                                            mProgress.dismiss();
	
	                                            if (mThread != null) {
	                                                mThread.toStop();
	                                                if (mProgDlgRemind != null){
	                                                	mProgDlgRemind.show();
	                                                }
	                                            }
	                                        }
	                                    });
	
			// Any dismissal of the bar, including those done by the handler, asks the worker to
			// stop; toStop only sets flags, so repeated calls do no harm.
			mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                                        
	                                        public void onDismiss(DialogInterface arg0) {
	                                            Log.i(TAG, "dismiss the progress");
	                                            if (mThread != null){
	                                                Log.d(TAG, "*********** to stop thread **************");
	                                                mThread.toStop();
	                                            }
	                                        }
	                                    });
		}
	}

    /**
     * do routine when exit the activity
     * @param result result
     */
    private void quitWithResult(int result) {
        // Dismissing dialogs that are already hidden is harmless, so all three are closed
        // regardless of which ones are showing.
        mProgDlgRemind.dismiss();
        mProgress.dismiss();
        mProgressWait.dismiss();
        
        // Returns the original intent, which carries the "NEW_FILE" extra when compression
        // completed.
        setResult(result, intent);    
        FileCompressor.this.finish();                
        Log.i(TAG, "leave quitWithResult");
    }

    /**
     * run the zip or unzip function
     */
    protected void onResume() {
        // Starts the job on resume; it may run several times before the worker begins, and
        // doAction's guard keeps it to one thread.
        super.onResume();
        Log.i(TAG, "==> onResume");

        // Once run has begun, coming back to the activity does not start the job again.
        if (false == runFlag) {
            requestCode = bundle.getInt("request_code");
            String path;
            if (6 == requestCode) {
                path = bundle.getString("toDir") + "/"
                                                            + bundle.getString("filename");
            } else if (5 == requestCode) {
                path = bundle.getString("toDir") + "/"
                                                             + bundle.getString("rarname");
            } else {
                Log.e(TAG, "unknown request code in onResume");
                return;
            }

            String status = Environment.getExternalStorageState();
            // Proceeds when the path lies under /mnt/sdcard or external storage reports mounted or
            // mounted read-only; otherwise only the unavailable-storage alert is shown.
            if (path.startsWith("/mnt/sdcard")
            		|| status.equals(Environment.MEDIA_MOUNTED) || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            	
				Log.d(TAG, "sdcard mounted!");
				switch (requestCode) {
				// if the operation is compress
				case 5:
					String archivePath = bundle.getString("toDir") + "/"
							+ bundle.getString("rarname");

					Log.i(TAG, "==> onResume :the temp is" + archivePath);

					if (null == archivePath) {
						Log.e(TAG, "the des file is null in onResume");
						quitWithResult(Activity.RESULT_CANCELED);
						break;
					}

					File file = new File(archivePath);
					// An existing archive with the same name needs confirmation before it is
					// overwritten; a new name starts at once.
					if (!file.exists()) {
						// if the file is not exist,
						// don't need ask for yes or no just compress the file
						// directly
						doAction();
					} else {
						// else, indicate the user
						mDialogHandled = false;
						// OK starts the job and overwrites; Cancel or any dismissal without a
						// button closes the activity with RESULT_CANCELED.
						new MyAlertDialog.MyBuilder(this).setTitle(R.string.nameexist)
								.setMessage(R.string.override)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// overwrite the old file
												mDialogHandled = true;
												doAction();
											}
										})
								.setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// stop the process
												mDialogHandled = true;
												// The worker does not exist yet at this point unless
												// a job already started, so cancelling usually quits
												// directly.
												if (mThread != null) {
													mThread.toStop();
												} else {
													quitWithResult(Activity.RESULT_CANCELED);
												}
											}
										}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
													
													@Override
													public void onDismiss(DialogInterface dialog) {
														// Closing the question by any other means, such as
														// the back key, counts as cancelling.
														if (!mDialogHandled) {
															quitWithResult(Activity.RESULT_CANCELED);
								                        }														
													}
												});				
					}
					break;

				// if the operation is decompress
				case 6:
					// Zip extraction asks nothing up front; clashes are handled per entry inside
					// unzipFile.
					if (bundle.getBoolean("ZIP")) {
						// if the file is zip file,
						// just call the unzip function
						doAction();
					} else {
						// strip the ".gz" suffix
						String gunzipPath = path.substring(0, path.length() - 3);
						// Output path drops the last three characters, for example "x.tar.gz"
						// gives "x.tar".
						Log.d(TAG, "gz:dir=" + gunzipPath);
						
						try {
							file = new File(gunzipPath);
							// A missing output is created empty before starting; an existing one
							// needs the same overwrite question as compression.
							if (!file.exists()) {
								// need to create file first in case zipfile is
								// empty
								file.createNewFile();
								doAction();
							} else {
								new MyAlertDialog.MyBuilder(this)
				                .setTitle(R.string.nameexist)
				                .setMessage(R.string.override)
				                .setPositiveButton(R.string.alert_dialog_ok,
				                        new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog,
				                                    int whichButton) {
				                                mDialogHandled = true;
				                                doAction();
				                            }
				                        }).setNegativeButton(
				                        R.string.alert_dialog_cancel,
				                        new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog,
				                                    int whichButton) {
				                                mDialogHandled = true;
				                                if (mThread != null) {
				                                    mThread.toStop();
				                                } else {
				                                	quitWithResult(Activity.RESULT_CANCELED);
				                                }					                            
				                            }
				                        })
			                    		.show()
			                    		.setOnDismissListener(new DialogInterface.OnDismissListener() {
								                
								                public void onDismiss(DialogInterface arg0) {
								                    if (!mDialogHandled) {
								                    	quitWithResult(Activity.RESULT_CANCELED);
								                    }
								                }
								            });
							}
						}catch (Exception e1) {
							// Any exception here, such as failing to create the output file, is
							// only logged, and no job starts.
							Log.d(TAG, "send message error !");
						}
					}
				break;

				default:
					break;
				}
			} else {
				// With no usable storage, OK cancels the activity, or stops the worker if one
				// exists.
				new MyAlertDialog.MyBuilder(this).setTitle(R.string.remind)
	                .setMessage(R.string.sdunavailable)
	                .setPositiveButton(R.string.alert_dialog_ok,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int whichButton) {
	                                                        // stop the unzip thread
	                                if (mThread != null) {
	                                    mThread.toStop();
	                                } else {
	                                	quitWithResult(Activity.RESULT_CANCELED);
	                                }
	                            }
	                        }).show();
			}
		}
	}

	/**
	 * Walks the tree and deletes every regular file below the given folder; folders themselves are
	 * left in place, and a file or empty folder returns at once.
	 */
	public void delFilePath(File file) {
        File[] child = file.listFiles();
        if (child == null || child.length == 0) {
            return;
        }

        for (int i = 0; i < child.length; i++) {
            if (child[i].isDirectory()) {
                delFilePath(child[i]);
            } else {
                child[i].delete();
            }
        }
    }

	/**
	 * do the zip or unzip action
	 */
	private void doAction() {
		// Starts the job once: shows the cancelable waiting dialog with text matching requestCode,
		// then creates the worker and schedules its start.
		Log.i(TAG, "==> doAction");
		// A second call, such as from a repeated onResume, returns without creating another
		// thread.
		if (mThread != null) {
			return;
		}
		// The compression branch of run replaces this list with the chosen source, so it serves
		// only as an initial value.
		filelist = (List<File>) bundle.getSerializable("filelist");
		// False before showing, so a dismissal caused by the code does not count as a cancel.
		mDismissInWaiting = false;
		if (requestCode == 5) {
			mProgressWait.setMessage(getString(R.string.waiting_compressing));
			mProgressWait.setTitle(R.string.alert_dialog_compress);
		} else if (requestCode == 6) {
			String path = bundle.getString("toDir") + "/"
                    + bundle.getString("filename");
			
			mProgressWait.setMessage(getString(R.string.waiting_decompressing));
            mProgressWait.setTitle(R.string.alert_dialog_decompress);
		}
		
		// Marks the dismissal as user-driven, so the listener below stops the worker.
		mProgressWait.setButton(
                getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        Log.v(TAG, "==>cancel in waiting dialog");
                        
                        mDismissInWaiting = true;
                        mProgressWait.dismiss();
                    }
                });
		
		// A user cancel stops a running worker and shows the wait dialog; any other dismissal only
		// resets the flag to true for the next time.
		mProgressWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
										        
										        public void onDismiss(DialogInterface arg0) {
										        	Log.i(TAG, "onDismiss is called");
										        	if (mDismissInWaiting) {
										        		if (null != mThread 
										        				&& !mThread.isStop()) {
										                    mThread.toStop();
										                    if (mProgDlgRemind != null) {
										                    	mProgDlgRemind.show();
										                    }
										                }
										        	} else {
										        		mDismissInWaiting = true;
										        	}
										        }
								            });
		
		mProgressWait.show();

		// Created before the timer fires so the scheduled task finds it, and so stop requests can
		// reach it even before it starts.
		mThread = new ZipThread(this);
		Timer timer = new Timer();
		// Starts the worker on a Timer thread after about 100 ms rather than directly in this
		// call.
		timer.schedule(mttStartThread, 100);
	}
}
