/*
 * Carries out one file operation named by the launching intent and then finishes with a result for
 * the caller: copy, cut, delete, rename, new folder or new file. onCreate reads the request code
 * and extras, then doAction collects the source files from the bundle or the shared FileClipBoard.
 * Rename and creation run right away on the UI thread, while copy, cut and delete start a
 * CopyOrCutThread or DeleteThread behind a wait dialog and a progress dialog. The workers reach
 * the UI only through MyEventHandler messages; for conflicts and errors they post a message and
 * poll mResume and mStop until a dialog button calls toResume or toStop. The dialogs, mCutType,
 * mbCheckBoxIsChecked and flag are shared by the UI thread and the workers, and most paths end in
 * ok2browser, wrong2browser or an ok2BrowserAfter method that sets the result and finishes.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

public class FileMan extends Activity {
	private static final String TAG = "FileMan";
	
	/**
	 * Read from the "request_code" extra in onCreate: 1 copies, 2 cuts, 3 deletes, 4 renames, 8
	 * makes a folder and 9 makes a file, while any other value takes the default branch of
	 * doAction. It also picks the title of the multi-item conflict dialogs and decides what
	 * ok2browser puts in the result.
	 */
	private int requestCode = -1;

	/**
	 * The what codes of the messages the workers post to MyEventHandler; each value only has to
	 * differ from every other what code tested in handleMessage.
	 */
	private static final int MSG_SHOW_PROGRESS = 100009;
	private static final int MSG_TOO_LARGE_FILE = 100010;
	private static final int MSG_COPY_EXCEPTION = 100011;
	private static final int MSG_PASTE_TO_SYS_DIR = 100012;

	/**
	 * Conflict and space codes. The ONLY_ONE variants are posted when the whole job counts one
	 * file, and they get a dialog with no checkbox and no No button.
	 */
	private static final int COPY_ONSAME_MSG = 1000;
	private static final int COPY_NOSPACE_MSG = 2000;
	private static final int COPY_ONSAMEDIR_MSG = 3000;
	private static final int COPY_ONSAMEDIR_MSG_ONLY_ONE = 3001;
	private static final int COPY_ONSAMEFILE_MSG_ONLY_ONE = 3002;

	// 1000**** for src and for dest
	private static final int DEST_INVALID = 1000001;
	/**
	 * Posted by run when a listed source no longer exists; the worker then waits for Skip, Skip
	 * all or Cancel.
	 */
	private static final int SRC_INVALID = 1000002;

	/**
	 * 256 * 1024 = 262144 bytes, the longest stretch that a single transferFrom call copies before
	 * mStop and pauseIfNeed are checked again.
	 */
	private static final int COPY_BUFFER_MAXSIZE = 256 * 1024;

	/**
	 * mProgDialog is the horizontal bar whose maximum is the file count, and dismissing it stops
	 * the workers through mdisListener. mWaitDialog is shown first until the count is known, and
	 * mProgDlgRemind is a non-cancelable notice shown after a cancel until the worker dismisses it
	 * at its end.
	 */
	private ProgressDialog mProgDialog = null;
	private ProgressDialog mWaitDialog = null;
	private ProgressDialog mProgDlgRemind = null;

	/**
	 * The running workers. The cancel buttons set these to null after toStop, so a second cancel
	 * press finishes the activity directly.
	 */
	private DeleteThread mDeleteThread = null;
	private CopyOrCutThread mCopyCutThread = null;

	/**
	 * Shared clipboard singleton. It supplies the sources for copy, cut and clipboard deletes, and
	 * entries are removed from it as items are deleted, renamed or skipped.
	 */
	private FileClipBoard mfcpSelected = FileClipBoard.getInstance();
	
	/**
	 * Created in onCreate on the UI looper, so every message a worker posts is handled on the UI
	 * thread, where dialogs may be shown.
	 */
	MyEventHandler mEH = null;

	Intent intent;
	Bundle bundle;

	/**
	 * Which button of the open conflict or missing-source dialog was pressed (1, 2 or 3). The
	 * dismiss listener runs after the click handler, sees a nonzero value and knows the dismissal
	 * came from a button; on any other dismissal, such as back, it stops the copy. It is reset to
	 * 0 after each dismissal.
	 */
	private int flag = 0;

	/**
	 * mcheckbox is the "for all" checkbox of the latest conflict dialog. Its state is copied into
	 * mbCheckBoxIsChecked on Yes or No, and while that is true, copy reuses mReplace for later
	 * conflicts instead of asking.
	 */
	private CheckBox mcheckbox = null;
	boolean mbCheckBoxIsChecked = false;

	/**
	 * While true, dismissing mWaitDialog stops the workers. MSG_SHOW_PROGRESS clears it before
	 * swapping the wait dialog for the progress bar so that the swap does not cancel the job, and
	 * the listener sets it back to true afterwards.
	 */
	boolean mbDismissInWait = true;

	private StorageManager msManager = null;

	/**
	 * The last seen orientation, so onConfigurationChanged can tell a rotation from other
	 * configuration changes.
	 */
	private int miOriet = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i(TAG, "==> onCreate");
		msManager = StorageManager.me(this);
		
		// The three dialogs are built once here and reconfigured by copyInThread, cutInThread and
		// deleteInThread for each job.
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setOnDismissListener(mdisListener);
		mWaitDialog = new ProgressDialog(this);
		mWaitDialog.setOnDismissListener(mwaitdisListener);
		mProgDlgRemind = new ProgressDialog(this);
		mProgDlgRemind.setMessage(getString(R.string.dlg_msg_wait_cancel));
		mProgDlgRemind.setCancelable(false);

		intent = getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras, since the bundle is used here and in doAction
		// without a null check.
		requestCode = bundle.getInt("request_code");

		// Looper.myLooper() in onCreate is the main looper, which binds the handler to the UI
		// thread.
		mEH = new MyEventHandler(Looper.myLooper());

		miOriet = getResources().getConfiguration().orientation;

		// get info from bundle to do
		doAction();

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "==> onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "==> onPause");
		super.onPause();
	}

	/**
	 * Leaving the screen ends any job: every dialog is dismissed and the workers are asked to
	 * stop. Each worker then leaves its loop, dismisses the dialogs and calls ok2browser, which
	 * finishes the activity.
	 */
	@Override
	protected void onStop() {
		Log.i(TAG, "==> onStop");
		Log.i(TAG, "stop all");
		if (mProgDialog != null && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		if (mProgDlgRemind != null && mProgDlgRemind.isShowing()) {
			mProgDlgRemind.dismiss();
		}
		if (mCopyCutThread != null) {
			mCopyCutThread.toStop();
		}
		if (mDeleteThread != null) {
			mDeleteThread.toStop();
		}
		super.onStop();
	}

	/**
	 * Only an actual orientation change pauses the copy thread. pauseNow makes its next
	 * pauseIfNeed wait 200 ms, and the copy then goes on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "==> onConfigurationChanged");
		int oriet = getResources().getConfiguration().orientation;
		boolean isChanged = false;
		if (oriet != miOriet) {
			miOriet = oriet;
			isChanged = true;
		}
		if (isChanged && mCopyCutThread != null) {
			mCopyCutThread.pauseNow();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Works in two passes. The first switch gathers the sources and a path for the storage check,
	 * and the second runs the action only when storage is usable.
	 */
	private void doAction() {
		Log.i(TAG, "==> doAction");
		List<File> source = new ArrayList<File>();
		String path = null;

		switch (requestCode) {
		// Copy and cut take the clipboard items only when the clipboard operation is 1 or 2.
		// Otherwise source stays empty, and copyInThread or cutInThread return RESULT_CANCELED.
		case 1:
		case 2:
			if (mfcpSelected.hasValidData()
					&& (mfcpSelected.getOperation() == 2 ||
							mfcpSelected.getOperation() == 1)) {
				path = bundle.getString("destination");
				source.addAll(mfcpSelected.getItemsInList());
			}
			break;
		// A srcfrom of 13 deletes the one path given in the extras if it still exists, and 14
		// deletes the clipboard items marked with operation 3. Any other srcfrom leaves source
		// empty, so deleteInThread cancels.
		case 3:
			int srcFrom = bundle.getInt("srcfrom");
			if (13 == srcFrom) {
				File file = new File(bundle.getString("path"));
				if (file.exists()) {
					source.add(file);
				}
			} else if (14 == srcFrom) {
				if (mfcpSelected.hasValidData()
						&& mfcpSelected.getOperation() == 3) {
					source.addAll(mfcpSelected.getItemsInList());
					Log.i(TAG, "the item number in clip is "
							+ String.valueOf(source.size()));
				}
			}
			
			break;
		// For rename and new folder, the path is built only for the storage check, and it stays
		// null when an extra is missing.
		case 4:
			if (bundle.getString("parent path") != null
					&& bundle.getString("oldName") != null) {
				path = bundle.getString("parent path")
						+ "/"
						+ bundle.getString("oldName");
			}
			break;
		case 8:
			if (bundle.getString("parent path") != null
					&& bundle.getString("file name") != null) {
				path = bundle.getString("parent path")
						+ "/"
						+ bundle.getString("file name");
			}
			break;
		case 9:
			path = bundle.getString("parent path");
			break;
		// Any other request code reads a serialized "source_files" list, and the path of its first
		// file is used for the storage check.
		default:
			if (bundle.getSerializable("source_files") != null) {
				source.addAll((List<File>) bundle.getSerializable("source_files"));
				path = source.get(0).getAbsolutePath();
			}
			break;
		};
		
		// The action runs when the path lies under /mnt/sdcard or external storage is mounted,
		// even read-only. For example, a delete from the clipboard has a null path, so it depends
		// on the storage state alone. Otherwise a dialog reports storage unavailable and finishes
		// on OK.
		String status = Environment.getExternalStorageState();
		if ((path != null && path.startsWith("/mnt/sdcard")) || status.equals(Environment.MEDIA_MOUNTED)
				|| status.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ) {
				switch (requestCode) {
			case 1:
				copyInThread(source, new File(bundle.getString("destination")));
				break;
			case 2:
				cutInThread(source, new File(bundle.getString("destination")));
				break;
			case 3:
				if (source != null) {
					Log.i(TAG, "item number is " + String.valueOf(source.size()));
					deleteInThread(source);
				} else {
					Log.d(TAG, "source is null");
				}
				break;
			// Rename runs on the UI thread. A renamed file goes back to the caller as "NEW_FILE",
			// and an unchanged name or a failed rename (null) cancels.
			case 4:
			{
				File res = rename(bundle
						.getString("parent path"), bundle
						.getString("oldName"), bundle
						.getString("newName"));
				if (res != null) {
					ok2BrowserAfterRename(res);
				} else {
					wrong2browser();
				}
			}
				break;
			// A missing file name cancels before any folder is made, and otherwise createDir
			// decides between the OK and the cancel result.
			case 8:
				if (bundle.getString("file name") == null) {
					wrong2browser();
				} else {
					String newPath = bundle
							.getString("parent path")
							+ "/"
							+ bundle.getString("file name");
					if (createDir(newPath)) {
						ok2BrowserAfterCreate(newPath);
					} else {
						wrong2browser();
					}
				}
				break;
			// The "type" extra chooses between a template document and an empty file, and an
			// IOException while the template is written returns the cancel result.
			case 9:
				try {
					int type = bundle
							.getInt("type");
					String newPath = bundle
							.getString("parent path")
							+ "/"
							+ bundle.getString("file name");
					if (createOffice(new File(newPath), type)) {
						ok2BrowserAfterCreate(newPath);
					} else {
						wrong2browser();
					}
				} catch (IOException e) {
					e.printStackTrace();
					wrong2browser();
				}
				break;
			default:
				break;
			};
		} else {
			// Storage is unusable, so nothing is changed, and the activity finishes only when the
			// user taps OK.
			MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(this);
            dialog.setTitle(R.string.remind);
            dialog.setMessage(R.string.sdunavailable);
            dialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            dialog.show();
		}

		Log.i(TAG, "leave doAction");
	}

	/**
	 * This counts the plain files under a path recursively, and an empty or unreadable directory
	 * counts as 0.
	 */
	public static int getFileCount(File file) {
		int nFileCount = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					nFileCount += getFileCount(files[i]);
				}
			}
		} else {
			nFileCount = 1;
		}
		return nFileCount;
	}

	/**
	 * Sums the recursive count over the list. For example, one plain file plus a folder holding
	 * three files gives 1 + 3 = 4, and folders themselves add nothing.
	 */
	public static int getFileCount(List<File> fileList) {
		int nFileCount = 0;
		for (int i = 0; i < fileList.size(); i++) {
			nFileCount += getFileCount(fileList.get(i));
		}
		return nFileCount;
	}

	/**
	 * An empty list cancels at once. Otherwise both dialogs are configured and the worker is
	 * started. The wait dialog shows now, and the progress dialog is shown only if the worker
	 * counts more than one file, so setMax(0) is replaced by the count in MSG_SHOW_PROGRESS.
	 */
	public void copyInThread(List<File> fileList, File dest) {
		Log.i(TAG, "==> copyInThread");
		if (fileList.isEmpty()) {
			wrong2browser();
			return;
		}

		mbDismissInWait = true;

		mWaitDialog.setTitle(R.string.copy_progress);
		mWaitDialog.setMessage(getString(R.string.waiting));
		mWaitDialog.setCancelable(false);
		// The first press stops the worker, drops the reference and shows the remind dialog until
		// run dismisses it. A press when no worker is referenced finishes the activity directly.
		mWaitDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mbDismissInWait = true;
						if (mCopyCutThread != null) {
							mCopyCutThread.toStop();
							mCopyCutThread = null;
							if (mProgDlgRemind != null) {
								mProgDlgRemind.show();
							}
						} else {
							finish();
						}
					}
				});
		mWaitDialog.show();

		mProgDialog.setTitle(R.string.copy_progress);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgDialog.setMax(0);
		mProgDialog.setCancelable(true);
		mProgDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mCopyCutThread != null) {
							mCopyCutThread.toStop();
							mCopyCutThread = null;
							if (mProgDlgRemind != null) {
								mProgDlgRemind.show();
							}
						} else {
							finish();
						}
					}
				});

		mCopyCutThread = new CopyOrCutThread(this);
		mCopyCutThread.mDestDir = dest;
		mCopyCutThread.mSrcFileList = fileList;
		mCopyCutThread.start();
	}

	/**
	 * Same setup as copyInThread, but the destination must be an existing directory, otherwise the
	 * loop breaks and the result is cancel. The do-while(false) exists only so that break can
	 * reach wrong2browser.
	 */
	private void cutInThread(List<File> fileList, File dest) {
		Log.i(TAG, "==> cutInThread");
		if (fileList.isEmpty()) {
			wrong2browser();
		} else {
			do {
				if (!dest.isDirectory() || !dest.exists()) {
					break;
				}
				String sParentPath = dest.getAbsolutePath();
				if (!sParentPath.endsWith("/")) {
					sParentPath += "/";
				}

				mbDismissInWait = true;

				mWaitDialog.setTitle(R.string.cut_progress);
				mWaitDialog.setMessage(getString(R.string.waiting));
				mWaitDialog.setCancelable(false);
				mWaitDialog.setButton(getText(R.string.alert_dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mbDismissInWait = true;
								if (mCopyCutThread != null) {
									mCopyCutThread.toStop();
									mCopyCutThread = null;
									if (mProgDlgRemind != null) {
										mProgDlgRemind.show();
									}
								} else {
									finish();
								}
							}
						});
				mWaitDialog.show();

				mProgDialog.setTitle(R.string.cut_progress);
				mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgDialog.setCancelable(true);
				mProgDialog.setButton(getText(R.string.alert_dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mCopyCutThread != null) {
									mCopyCutThread.toStop();
									mCopyCutThread = null;
									if (mProgDlgRemind != null) {
										mProgDlgRemind.show();
									}
								} else {
									finish();
								}
							}
						});

				mCopyCutThread = new CopyOrCutThread(this);
				mCopyCutThread.mDestDir = dest;
				mCopyCutThread.mSrcFileList = fileList;

				// mCutType is an activity field that copy reads to delete each source after it is
				// written; run sets it back to false when the job ends.
				mCutType = true;
				// Clears the answers left by any earlier missing-source dialog before the worker
				// starts.
				mCopyCutThread.mbCancel = false;
				mCopyCutThread.mbSkip = false;
				mCopyCutThread.mbSkipAll = false;

				mCopyCutThread.start();
				return;
			} while (false);
			wrong2browser();
		}
	}

	/**
	 * A null or empty list cancels. Otherwise the dialogs are set up as for copy, with delete
	 * titles and buttons that stop mDeleteThread.
	 */
	public void deleteInThread(List<File> delFiles) {
		Log.i(TAG, "==> deleteInThread");
		if (delFiles == null || delFiles.size() == 0) {
			wrong2browser();
			return;
		}

		mbDismissInWait = true;

		mWaitDialog.setTitle(R.string.delete_file);
		mWaitDialog.setMessage(getString(R.string.waiting_deleting));
		mWaitDialog.setCancelable(false);
		mWaitDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mbDismissInWait = true;
						if (mDeleteThread != null) {
							mDeleteThread.toStop();
							mDeleteThread = null;
							if (mProgDlgRemind != null) {
								mProgDlgRemind.show();
							}
						} else {
							finish();
						}
					}
				});
		mWaitDialog.show();

		mProgDialog.setTitle(R.string.delete_progress);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgDialog.setCancelable(true);
		mProgDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mDeleteThread != null) {
							mDeleteThread.toStop();
							mDeleteThread = null;
							if (mProgDlgRemind != null) {
								mProgDlgRemind.show();
							}
						} else {
							finish();
						}
					}
				});

		mDeleteThread = new DeleteThread(this);
		mDeleteThread.mSrcFileList = delFiles;
		mDeleteThread.start();
	}

	/**
	 * Returns true only when the name was free and createNewFile made the file. A destination that
	 * is not a directory shows a toast and returns false.
	 */
	public boolean createFile(File Dest, String filename) {
		boolean created = false;
		if (!Dest.isDirectory()) {
			Toast.makeText(this, R.string.notadirectory, Toast.LENGTH_SHORT)
					.show();
		} else {
			File file = new File(Dest + "/" + filename);
			if (!file.exists()) {
				try {
					created = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return created;
	}

	/**
	 * The space check asks for 0 bytes, so it only fails when the storage reports no room at all.
	 * An existing folder returns false with just a log, which makes doAction cancel, and otherwise
	 * the result is whether the folder exists after mkdir.
	 */
	public boolean createDir(String path) {
		boolean created = false;
		Log.i(TAG, "==> createDir");
		File dir = new File(path);
		if(!msManager.hasEnoughSpace(dir, 0)) {
			String noSpace = String.format(getString(R.string.msg_nospace_fmt), 
					msManager.getStorageNameByFile(dir));
			Toast.makeText(FileMan.this, noSpace, Toast.LENGTH_SHORT).show();
		}else if (dir.exists() && dir.isDirectory()) {
			Log.e(TAG, "the new folder is existent");
		} else {
			if (dir.mkdir()) {
				Toast.makeText(this, R.string.tst_newfolder_msg_ok,
						3).show();
			} else {
				Toast.makeText(this, R.string.tst_newfolder_msg_fail,
						3).show();
			}
			created = dir.exists();
		}
		return created;
	}

	/**
	 * Types NEW_FILE_DOC to NEW_FILE_PPT write a bundled raw template, and types NEW_FILE_TXT and
	 * NEW_FILE_OTHER create an empty file. Once the space check passes, the method returns true,
	 * even if creating an empty file fails.
	 */
	public boolean createOffice(File path, int type) throws IOException {
		boolean created = false;
		if(!msManager.hasEnoughSpace(path, 0)) {
			String noSpace = String.format(getString(R.string.msg_nospace_fmt), 
					msManager.getStorageNameByFile(path));
			Toast.makeText(FileMan.this, noSpace, Toast.LENGTH_SHORT).show();
		} else {
		switch (type) {
		case FileBrowser.NEW_FILE_DOC:
			// Each template case opens its own raw resource and writes it to the target path
			// through a FileOutputStream, which replaces any file already there.
			File file = new File(path.getAbsolutePath());
			InputStream in = this.getResources().openRawResource(R.raw.tempword);
			BufferedInputStream bi = new BufferedInputStream(in);
			FileOutputStream fo = new FileOutputStream(file);
			BufferedOutputStream bo = new BufferedOutputStream(fo);
			// available()表示文件长度
			byte[] data = new byte[in.available()];
			Log.d(TAG, "********file len : " + in.available());
			// 将数据写到文件里面去
			while (bi.read(data) != -1) {
				bo.write(data);
			}
			// 然后刷新输出流
			bo.flush();
			// 关闭、回收
			bi.close();
			bo.close();
			Toast.makeText(this, R.string.tst_newfile_msg_ok,
					Toast.LENGTH_SHORT).show();
			break;
		case FileBrowser.NEW_FILE_XLS:
			file = new File(path.getAbsolutePath());
			in = this.getResources().openRawResource(R.raw.tempexcel);
			bi = new BufferedInputStream(in);
			fo = new FileOutputStream(file);
			bo = new BufferedOutputStream(fo);
			// available()表示文件长度
			data = new byte[in.available()];
			Log.d(TAG, "********file len : " + in.available());
			// 将数据写到文件里面去
			while (bi.read(data) != -1) {
				bo.write(data);
			}
			// 然后刷新输出流
			bo.flush();
			// 关闭、回收
			bi.close();
			bo.close();
			Toast.makeText(this, R.string.tst_newfile_msg_ok,
					Toast.LENGTH_SHORT).show();
			break;
		case FileBrowser.NEW_FILE_PPT:
			file = new File(path.getAbsolutePath());
			in = this.getResources().openRawResource(R.raw.temppowerpoint);
			bi = new BufferedInputStream(in);
			fo = new FileOutputStream(file);
			bo = new BufferedOutputStream(fo);
			// available()表示文件长度
			data = new byte[in.available()];
			Log.d(TAG, "********file len : " + in.available());
			// 将数据写到文件里面去
			while (bi.read(data) != -1) {
				bo.write(data);
			}
			// 然后刷新输出流
			bo.flush();
			// 关闭、回收
			bi.close();
			bo.close();
			Toast.makeText(this, R.string.tst_newfile_msg_ok,
					Toast.LENGTH_SHORT).show();
			break;
		// An existing file of the same name makes createNewFile return false, so the failure toast
		// is shown.
		case FileBrowser.NEW_FILE_TXT:
			file = new File(path.getAbsolutePath());
			if (file.createNewFile()) {
				Toast.makeText(this, R.string.tst_newfile_msg_ok,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.tst_newfile_msg_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case FileBrowser.NEW_FILE_OTHER:
			file = new File(path.getAbsolutePath());
			if (file.createNewFile()) {
				Toast.makeText(this, R.string.tst_newfile_msg_ok,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.tst_newfile_msg_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
			created = true;
		}
		return created;
	}

	/**
	 * An unchanged name returns null at once. The entry is taken out of the clipboard before the
	 * rename so the clipboard does not keep the old path. The result of removeFile is kept so
	 * that, when renameTo fails, the entry is put back only if it was there.
	 */
	public File rename(String path, String oldname, String newname) {
		Log.i(TAG, "==> rename");
		File file = null;
		if (!oldname.equals(newname)) {
			File oldfile = new File(path + "/" + oldname);
			File newfile = new File(path + "/" + newname);
			boolean marked = mfcpSelected.removeFile(oldfile);
			boolean ret = oldfile.renameTo(newfile);
			if (ret) {
				if (oldfile.exists()) {
					Log.i(TAG, "the old file existed");
				}
				Toast.makeText(this, R.string.tst_rename_change_ok,
						3).show();
				file = newfile;
			} else {
				if (marked) {
					mfcpSelected.addFile(oldfile);
				}
				Toast.makeText(this, R.string.rename_file_fail,
						3).show();
			}
		}
		Log.i(TAG, "leave rename");
		return file;
	}

	boolean mCutType;

	/**
	 * Worker for copy and cut. run counts the sources, copies each one with the recursive copy
	 * and, for a cut, removes what remains of a source once it has been copied. It blocks on UI
	 * answers through the on* methods.
	 */
	public class CopyOrCutThread extends WorkThread {

		File mDestDir = null;
		List<File> mSrcFileList = null;

		/**
		 * mReplace is the answer of the last conflict dialog and starts as true. The mbSkip,
		 * mbSkipAll and mbCancel flags are set by the missing-source dialog, and mbOnlyOneSrc
		 * makes the next conflict dialog the single-item kind and is cleared once it has been
		 * used.
		 */
		boolean mReplace = true;
		boolean mbSkipAll = false;
		boolean mbSkip = false;
		boolean mbCancel = false;
		boolean mbOnlyOneSrc = false;

		boolean mbPauseNow = false;
		boolean mbPasteToSys = false;

		public CopyOrCutThread(Context context) {
			super(context);
		}

		/**
		 * Only sets the flag from the UI thread; the worker honours it at its next pauseIfNeed.
		 */
		public void pauseNow() {
			if (!mbPauseNow) {
				Log.i(TAG, "try to pause now");
				mbPauseNow = true;
			}
		}

		/**
		 * join with a timeout on the current thread cannot see that thread end, so this waits the
		 * full 200 ms and then clears the request.
		 */
		private void pauseIfNeed() {
			if (mbPauseNow) {
				Log.i(TAG, "pause the thread for a while");
				try {
					this.join(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mbPauseNow = false;
			}
		}

		/**
		 * Called by the dialog buttons on the UI thread to end a polling wait after they have set
		 * mReplace or the skip flags.
		 */
		public void toResume() {
			mResume = true;
		}

		/**
		 * This blocks the worker thread until a dialog on the UI thread calls toResume or toStop.
		 * It polls every 100 ms through join, which works here as a timed sleep. The replace
		 * answer is returned, and mReplace is then reset to true for the next conflict, unless the
		 * answer was checked to stand for all.
		 */
		public boolean onSameFileExist(String sFileName) {
			mResume = false;
			mStop = false;
			Message msg;
			if (!mbOnlyOneSrc) {
				msg = mEH.obtainMessage(COPY_ONSAME_MSG, 0, 0, sFileName);
			} else {
				msg = mEH.obtainMessage(COPY_ONSAMEFILE_MSG_ONLY_ONE,
						0, 0, sFileName);
				mbOnlyOneSrc = false;
			}

			mEH.sendMessage(msg);
			while (!mResume && !mStop) {
				try {
					this.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			boolean bReplace = mReplace;
			if (!mbCheckBoxIsChecked) {
				mReplace = true;
			}
			return bReplace;
		}

		/**
		 * Both flags are cleared first, because mResume stays true after any earlier answer and
		 * would end this wait at once. The no-space dialog answers only through toStop, so the
		 * copy ends after this returns.
		 */
		public void onNoEnoughSpace() {
			mResume = false;
			mStop = false;
			Message msg = mEH.obtainMessage(COPY_NOSPACE_MSG, 0, 0, "");
			mEH.sendMessage(msg);
			while (!mResume && !mStop) {
				try {
					this.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Same wait protocol, with the destination's name shown; the dialog answers only through
		 * toStop.
		 */
		public void onDestInvalid() {
			mResume = false;
			mStop = false;
			Message msg = mEH.obtainMessage(DEST_INVALID, 0, 0, mDestDir
					.getName());
			mEH.sendMessage(msg);
			while (!mResume && !mStop) {
				try {
					this.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Same wait protocol, with the file's name filled into the too-large message; OK or
		 * dismissal stops the job.
		 */
		public void onTooLargeFile(File file) {
			mResume = false;
			mStop = false;
			Message msg = mEH.obtainMessage(MSG_TOO_LARGE_FILE, 0, 0,
					file.getName());
			mEH.sendMessage(msg);
			while (!mResume && !mStop) {
				try {
					this.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The total travels in arg1, and the handler uses it as the bar maximum when it swaps out
		 * the wait dialog.
		 */
		private void onShowProgress(int total) {
			Log.i(TAG, "on show progress");
			Message msg = mEH.obtainMessage(MSG_SHOW_PROGRESS, total, 0, null);
			mEH.sendMessage(msg);
		}

		/**
		 * Same protocol as onSameFileExist, for a folder that already exists at the destination.
		 * Replace here means merging into that folder.
		 */
		public boolean onSameDirExist(String sDirName) {
			mResume = false;
			mStop = false;
			Message msg;
			if (!mbOnlyOneSrc) {
				msg = mEH.obtainMessage(COPY_ONSAMEDIR_MSG, 0, 0, sDirName);
			} else {
				msg = mEH.obtainMessage(COPY_ONSAMEDIR_MSG_ONLY_ONE, 0, 0, sDirName);
				mbOnlyOneSrc = false;
			}
			mEH.sendMessage(msg);
			while (!mResume && !mStop) {
				try {
					this.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			boolean bReplace = mReplace;
			if (!mbCheckBoxIsChecked) {
				mReplace = true;
			}
			return bReplace;

		}

		/**
		 * Posts a toast message without waiting for an answer.
		 */
		private void onPasteToSysDir() {
			Message msg = mEH.obtainMessage(MSG_PASTE_TO_SYS_DIR, 0, 0, null);
			mEH.sendMessage(msg);
		}
		
		/**
		 * @param source
		 *            the file will be copied or cut
		 * @param dest
		 *            the destination dir of the source to copy or cut to
		 * @throws Exception 
		 */
		private boolean copy(File source, File dest) throws Exception {
			
			// The !mStop check keeps a dialog from appearing after the user has already cancelled.
			if (!dest.exists()) {
				if (mCopyCutThread != null && !mStop) {
					Log.i(TAG, "dest is invalid in copy");
					mCopyCutThread.onDestInvalid();
				}
				return false;
			}
			
			// Checked on every call, so each file in a tree is measured against the space left
			// when it is reached.
			if(!msManager.hasEnoughSpace(dest, source.length())) {
				if(mCopyCutThread != null && !mStop) {
					Log.i(TAG, "no enough space in dest storage in copy");
					mCopyCutThread.onNoEnoughSpace();
				}
				return false;
			}
			
			// This refuses to copy a directory into itself or one of its own subdirectories.
			// Without it, the recursion would keep copying the tree into itself.
			if ((dest.getAbsolutePath() + "/").startsWith(source.getAbsolutePath() + "/")) {
				// here means copy some dir in its sub dir
				 return false;
			} else {
				// Cutting an item into its own parent does nothing and returns false, so it stays
				// where it is. A copy into the same folder goes on and gets a new name below.
				if (source.getParentFile().equals(dest) && mCutType) {
				// peculiar that cut or paste to the same dir, return
					return false;
				} else {
					if (source.isDirectory()) {

						File newdest = new File(dest.getAbsolutePath() + "/"
								+ source.getName());
						// A new folder is made for the directory, and its children are copied into
						// it.
						if (!newdest.exists()) {
							newdest.mkdir();
						} else if (newdest.exists() && mCopyCutThread != null) {
							// newdest equals source only when the destination is the source's own
							// parent, so the copy takes the first free name of the form
							// name(copy), name(copy1), name(copy2) and so on, with the
							// R.string.copy text inside the brackets.
							if (newdest.equals(source)) {
								Log.i(TAG, "copy dir in its parent dir");
								String newName = newdest.getAbsolutePath()
										+ "("
										+ getResources().getString(
												R.string.copy) + ")";
								File tempDest = new File(newName);
								int nIndex = 1;
								while (tempDest.exists()) {
									newName = newdest.getAbsolutePath()
											+ "("
											+ getResources().getString(
													R.string.copy) + String.valueOf(nIndex)
											+ ")";
									tempDest = new File(newName);
									nIndex++;
								}
								newdest = tempDest;
								newdest.mkdir();
							} else {
								// When "for all" was ticked, the stored answer is reused without a
								// dialog; otherwise the user is asked, and No or Abort leaves the
								// folder uncopied.
								if (mbCheckBoxIsChecked) {
									Log.i(TAG, "is for all for dir");
									if (!mReplace) {
										return false;
									}
								} else {
									if (!mCopyCutThread.onSameDirExist(newdest
											.getName())) {
										Log.i(TAG,
												"return false for onSameDirExist");
										return false;
									}
								}
							}
						}
						// Children are copied one by one, and the loop stops early when mStop is
						// set. When a child is skipped or fails, false is returned, so a cut keeps
						// that child in the source; an emptied folder of a cut is removed.
						String[] children = source.list();
						boolean allCopied = true;
						for (int i = 0; i < children.length; i++) {
							pauseIfNeed();
							if (mStop) {
								break;
							}
							File sf = new File(source, children[i]);
							allCopied &= copy(sf, newdest);
						}
						if (!allCopied) {
							return false;
						}
						if (mCutType) {
							source.delete();
						}

					} else {
						// A pause or stop is honoured before each file starts.
						pauseIfNeed();
						if (mStop) {
							return false;
						}
						String sDestFileName = dest.getAbsolutePath() + "/"
								+ source.getName();
						File newdest;
						// The source's own path comes back only when copying into its own folder,
						// since a cut there already returned. The new name is the base name plus
						// "(copy)" or "(copyN)" plus the extension returned by
						// FileUtil.getExtension, with N counting from 1 until the name is free.
						if (source.getAbsolutePath().equals(sDestFileName)) {
							// the same directory
							String sFileNameWithoutExt = FileUtil
									.getFileNameWithoutExt(source.getName());
							String sFileExt = FileUtil.getExtension(source
									.getName());
							if (sFileExt.length() > 0) {
								sDestFileName = dest.getAbsolutePath()
										+ "/"
										+ sFileNameWithoutExt
										+ "("
										+ getResources().getString(
												R.string.copy) + ")" + sFileExt;
							} else {
								sDestFileName = dest.getAbsolutePath()
										+ "/"
										+ sFileNameWithoutExt
										+ "("
										+ getResources().getString(
												R.string.copy) + ")";
							}
							newdest = new File(sDestFileName);
							int nIndex = 1;
							while (newdest.exists()) {
								if (sFileExt.length() > 0) {
									sDestFileName = dest.getAbsolutePath()
											+ "/"
											+ sFileNameWithoutExt
											+ "("
											+ getResources().getString(
													R.string.copy)
											+ nIndex + ")" + sFileExt;
								} else {
									sDestFileName = dest.getAbsolutePath()
											+ "/"
											+ sFileNameWithoutExt
											+ "("
											+ getResources().getString(
													R.string.copy)
											+ nIndex + ")";
								}
								newdest = new File(sDestFileName);
								nIndex++;
							}
						} else {
							newdest = new File(sDestFileName);
							// An existing target either uses the stored "for all" answer or asks.
							// A replace truncates and overwrites it through the FileOutputStream
							// below, and a stop during the dialog returns false before anything is
							// written.
							if (newdest.exists() && mCopyCutThread != null) {
								if (mbCheckBoxIsChecked) {
									Log.i(TAG, "is for all for file");
									if (!mReplace) {
										return false;
									}
									// can overlap
									Log.i(TAG, "after onSameFileExist true");
									if (mStop) {
										Log.i(TAG,
												"after onSameFileExist return false");
										return false;
									}
								} else {
									if (!mCopyCutThread
											.onSameFileExist(newdest.getName())) {
										Log.i(TAG,
												"after onSameFileExist false");
										return false;
									} else {
										// can overlap
										Log.i(TAG,
												"after onSameFileExist true");
										if (mStop) {
											Log.i(TAG,
													"after onSameFileExist return false");
											return false;
										}
									}
								}
							}
						}
						// FileChannel.transferFrom is used for the bytes so that the data does not
						// pass through a buffer in this method.
						FileChannel srcChannel = null,
								dstChannel = null;
						boolean written = false;
						try {
							srcChannel = new FileInputStream(source).getChannel();
							dstChannel = new FileOutputStream(newdest)
									.getChannel();
							// Copies in slices of at most COPY_BUFFER_MAXSIZE (256 KiB) so mStop
							// and pauseIfNeed are checked between slices. For a 600 KiB file the
							// slices start at offsets 0 and 256 KiB, and the last one copies the
							// remaining 88 KiB from 512 KiB.
							for (long nOffset = 0; nOffset < srcChannel.size();) {
								if (mStop) {
									break;
								}
								pauseIfNeed();
								if (COPY_BUFFER_MAXSIZE + nOffset >= srcChannel
										.size()) {
									dstChannel
											.transferFrom(srcChannel,
													nOffset,
													srcChannel.size() - nOffset);
									break;
								}
								dstChannel.transferFrom(srcChannel, nOffset,
										COPY_BUFFER_MAXSIZE);
								nOffset += COPY_BUFFER_MAXSIZE;
							}
							srcChannel.close();
							dstChannel.close();
							written = true;
						} catch (IOException e) {
							e.printStackTrace();
							Log.i(TAG, "exception msg is " + e.getMessage());
							String msg = e.getMessage();
							if (null != msg) {								
								// This detects the file-size limit of the destination filesystem
								// only by the text of the exception message. Any other IOException
								// is logged, and the file counts as not copied.
								if (msg.contains("Value too large")) {
									onTooLargeFile(source);
								}
							}
						}
						
						// A file interrupted by stop is deleted, so no partial copy stays at the
						// destination.
						if (mStop) {
							newdest.delete();
							return false;
						}
						// A copy that was not written keeps the source of a cut.
						if (!written) {
							return false;
						}
						if (mCutType) {
							source.delete();
						}
						// One step per plain file, which matches the count getFileCount gave to
						// the bar.
						mProgDialog.incrementProgressBy(1);
					}
					return true;
				}
			}
		}

		/**
		 * Same counting as the static version, but it honours pauses and stops. After a stop the
		 * count is partial, and run checks mStop before using it.
		 */
		public int getFileCount(File file) {
			int nFileCount = 0;
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						pauseIfNeed();
						if (mStop) {
							Log.i(TAG, "stop count");
							break;
						}
						nFileCount += getFileCount(files[i]);
					}
				}
			} else {
				nFileCount = 1;
			}
			return nFileCount;
		}

		public int getFileCount(List<File> fileList) {
			int nFileCount = 0;
			for (int i = 0; i < fileList.size(); i++) {
				pauseIfNeed();
				if (mStop) {
					Log.i(TAG, "stop count");
					break;
				}
				nFileCount += getFileCount(fileList.get(i));
			}
			return nFileCount;
		}

		/**
		 * Removes what copy left of a cut source. The loop ends at the first child that is gone or
		 * when mStop is set, and a folder's own delete only succeeds once it is empty.
		 */
		protected void delete(File file) {
			if (file.isDirectory()) {
				File[] childs = file.listFiles();

				if (childs == null) {
					Log.e(TAG, "list files of the dir failed in delete()");
				} else if (childs.length == 0) {
					if (!mStop) {
						file.delete();
					}
				} else if (childs.length > 0) {
					for (int i = 0; i < childs.length; i++) {
						if (mStop || !childs[i].exists()) {
							Log.i(TAG, "stop when deleting");
							break;
						}
						delete(childs[i]);
					}
					if (mStop && !file.exists()) {
						;
					} else {
						file.delete();
					}
				}
			} else if (!mStop || file.exists()) {
				file.delete();
			}
		}

		/**
		 * The wake lock is held for the whole job and released on both exit paths.
		 */
		@Override
		public void run() {
			Log.i(TAG, "==> run cut thread");
			mWakeLock.acquire();
			do {
				// The destination vanished before the start. The message is posted without
				// waiting, and the activity finishes with a cancel result, bypassing the cleanup
				// below.
				if (!mDestDir.exists()) {
					Log.e(TAG, "the dest dir is invalid");
					Message msg = mEH.obtainMessage(DEST_INVALID, 0, 0,
							mDestDir.getName());
					mEH.sendMessage(msg);
					mWakeLock.release();
					wrong2browser();
					break;
				}

				int amount = getFileCount(mSrcFileList);
				pauseIfNeed();
				if (mStop) {
					Log.i(TAG, "stop in get count");

				} else {
					// More than one file swaps in the progress bar, and exactly one marks the job
					// for the single-item conflict dialogs. With zero, the wait dialog simply
					// stays until the end.
					if (1 < amount) {
						onShowProgress(amount);
					} else if (1 == amount) {
						mbOnlyOneSrc = true;
					}
					List<File> src = mSrcFileList;
					for (int i = 0; i < src.size(); i++) {
						if (mStop) {
							break;
						}
						File source = src.get(i);
						boolean copied = false;
						// A missing source asks the user unless Skip all was chosen earlier. The
						// wait loop tests only mResume, which toStop also sets. Cancel ends the
						// whole loop, Skip passes this item only, and Skip all passes every later
						// missing item; each of them drops the item from the clipboard.
						if (!source.exists()) {
							Log.e(TAG, "source file is invalid : "
									+ source.getAbsolutePath());
							if (!mbSkipAll) {
								String name = source.getName();
								Log.e(TAG, "send message to main thread");
								Message msg = mEH.obtainMessage(SRC_INVALID, 0,
										0, name);
								mEH.sendMessage(msg);
								mResume = false;
								while (!mResume) {
									try {
										this.join(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							
							if (mbCancel) {
								Log.i(TAG, "user cancel");
								mfcpSelected.removeFile(source);
								mbCancel = false;
								break;
							}

							if (mbSkip) {
								Log.i(TAG, "user skip one");
								mfcpSelected.removeFile(source);
								mbSkip = false;
								continue;
							}

							if (mbSkipAll) {
								mfcpSelected.removeFile(source);
								continue;
							}
						} else {
							Log.i(TAG, "the file is valid"
									+ source.getAbsolutePath());
						}
						
						Log.i(TAG, "do copy now");
						// copy already deletes files and emptied folders during a cut, so this
						// delete only runs if something of the source still exists.
						try {
							copied = copy(source, mDestDir);
							// The cut removes whatever is left of the source after a successful
							// copy (copy already deletes the files and the emptied directories).
							if (copied && mCutType) {
								if (source.exists()) {
									delete(source);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = mEH.obtainMessage(MSG_COPY_EXCEPTION,
									0, 0, "");
							mEH.sendMessage(msg);
							mResume = false;
							while (!mResume) {
								try {
									this.join(100);
									Log.d(TAG, "MyCopyOrCutThread catch exception e");
								} catch (InterruptedException e2) {
									e2.printStackTrace();
								}
							}
							break;								
						}

					}
				}
				
				Log.d(TAG, "thread exit stop state : *" + mStop + ", count: " + mSrcFileList.size());
				// Reached after success, cancel or error alike. The dialogs are closed and
				// ok2browser reports RESULT_OK for copy and cut, so the caller learns of partial
				// work by checking the files.
				mProgDialog.dismiss();
				mWaitDialog.dismiss();
				mProgDlgRemind.dismiss();
				if (mbPasteToSys) {
					onPasteToSysDir();
				}
				ok2browser();
				mCutType = false;
				mWakeLock.release();
			} while (false);
			Log.i(TAG, "leave the copy thread");
		}
	}

	/**
	 * Worker for delete. It counts the files for the progress bar, then deletes each listed item
	 * recursively and removes it from the clipboard once it is gone.
	 */
	private class DeleteThread extends WorkThread {

		List<File> mSrcFileList = null;

		public DeleteThread(Context context) {
			super(context);
		}

		/**
		 * Same recursion as CopyOrCutThread.delete, but each deleted plain file moves the progress
		 * bar by one.
		 */
		protected void delete(File file) {
			if (file.isDirectory()) {
				File[] childs = file.listFiles();

				if (childs == null) {
					Log.e(TAG, "list files of the dir failed in delete()");
				} else if (childs.length == 0) {
					if (!mStop) {
						file.delete();
					}
				} else if (childs.length > 0) {
					for (int i = 0; i < childs.length; i++) {
						if (mStop || !childs[i].exists()) {
							Log.i(TAG, "stop when deleting");
							break;
						}
						delete(childs[i]);
					}
					if (mStop && !file.exists()) {
					} else {
						file.delete();
					}
				}
			} else if (!mStop || file.exists()) {
				file.delete();
				if (mProgDialog != null) {
					mProgDialog.incrementProgressBy(1);
				}
			}
		}

		/**
		 * Counts plain files the same way as the static getFileCount, stopping early on mStop but
		 * with no pause handling.
		 */
		public int getFileCount(File file) {
			int nFileCount = 0;
			if (null != file && file.isDirectory()) {
				File[] files = file.listFiles();
				if (null != files && (files.length > 0)) {
					for (int i = 0; i < files.length; i++) {
						if (mStop) {
							Log.i(TAG, "stop count");
							break;
						}
						nFileCount += getFileCount(files[i]);
					}
				}
			} else {
				nFileCount = 1;
			}
			return nFileCount;
		}

		public int getFileCount(List<File> fileList) {
			int nFileCount = 0;
			for (int i = 0; i < fileList.size(); i++) {
				if (mStop) {
					Log.i(TAG, "stop count");
					break;
				}
				nFileCount += getFileCount(fileList.get(i));
			}
			return nFileCount;
		}

		private void onShowProgress(int total) {
			Message msg = mEH.obtainMessage(MSG_SHOW_PROGRESS, total, 0, null);
			mEH.sendMessage(msg);
		}

		@Override
		public void run() {
			Log.i(TAG, "==> enter delete thread");
			mWakeLock.acquire();
			
			// A stop during counting skips the deletion entirely, and the activity still finishes
			// through ok2browser.
			int nTotalFileCount = getFileCount(mSrcFileList);
			if (mStop) {
				Log.i(TAG, "stop in get count");
			} else {
				if (1 < nTotalFileCount) {
					onShowProgress(nTotalFileCount);
				}
				
				// An item that no longer exists is skipped. Items are removed from the clipboard
				// only once they are really gone.
				for (File file: mSrcFileList) {
					if (!file.exists()) {
						continue;
					}
					delete(file);
					if(!file.exists()) {
						mfcpSelected.removeFile(file);
					}
					if (mStop) {
						break;
					}
				};
			}
			
			mProgDialog.dismiss();
			mWaitDialog.dismiss();
			mProgDlgRemind.dismiss();
			ok2browser();
			mWakeLock.release();
			Log.i(TAG, "==> leave delete thread");
		}
	}

	/**
	 * Base of both workers. It holds the stop and resume flags that the UI thread sets and the
	 * worker polls, plus a wake lock created for the job.
	 */
	private class WorkThread extends Thread {
		boolean mStop = false;

		boolean mResume = true;

		Context mContext;

		protected PowerManager.WakeLock mWakeLock;

		public WorkThread(Context context) {
			mContext = context;
			threadInt();
		}

		/**
		 * SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and the CPU awake while the job runs.
		 * ON_AFTER_RELEASE keeps the screen on a little longer after release.
		 */
		private void threadInt() {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					TAG);
		}

		/**
		 * Releases the wake lock if it is somehow still held when the thread object is collected.
		 */
		@Override
		public void finalize() {
			Log.d(TAG, "******* Thread finalize ***********");
			if (mWakeLock != null) {
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			}
		}

		/**
		 * Setting mResume as well makes every polling wait in the workers return at once, so a
		 * stop is never stuck behind an open dialog.
		 */
		public void toStop() {
			mResume = true;
			mStop = true;
		}

		public boolean isStop() {
			return mStop;
		}
	}

	/**
	 * Any dismissal of the progress dialog stops a running worker: its Cancel button, back while
	 * it is cancelable, or onStop. The isStop checks avoid a repeated stop.
	 */
	private DialogInterface.OnDismissListener mdisListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface arg0) {
			Log.i(TAG, "==> onDismiss");
			if (mCopyCutThread != null && !mCopyCutThread.isStop()) {
				mCopyCutThread.toStop();
			}

			if (mDeleteThread != null && !mDeleteThread.isStop()) {
				mDeleteThread.toStop();
			}
		}

	};

	/**
	 * Stops the workers only when mbDismissInWait is set. A dismissal caused by MSG_SHOW_PROGRESS
	 * is let through once, and the field is then re-armed.
	 */
	private DialogInterface.OnDismissListener mwaitdisListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface arg0) {
			if (mbDismissInWait) {
				Log.i(TAG, "==> onDismiss");
				if (mCopyCutThread != null && !mCopyCutThread.isStop()) {
					mCopyCutThread.toStop();
				}

				if (mDeleteThread != null && !mDeleteThread.isStop()) {
					mDeleteThread.toStop();
				}
			} else {
				mbDismissInWait = true;
			}
		}

	};

	/**
	 * Runs on the UI thread. Each message type shows a toast or a dialog whose buttons set fields
	 * on mCopyCutThread and then call toResume or toStop, which releases the worker that is
	 * waiting.
	 */
	private class MyEventHandler extends Handler {
		public MyEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// The multi-item file conflict dialog: Yes replaces, No skips and Abort stops. The
			// checkbox state is kept only when Yes or No is pressed.
			if (msg.what == COPY_ONSAME_MSG) {
				Log.i(TAG, "==> on COPY_ONSAME_MSG");
				LayoutInflater layoutinfl = LayoutInflater.from(FileMan.this);
				View content = layoutinfl.inflate(
						R.layout.dlg_content_conflict, null);
				mcheckbox = (CheckBox) content
						.findViewById(R.id.dlg_conflict_cb);
				mcheckbox.setClickable(true);
				mcheckbox.setChecked(false);
				int tid;
				if (2 == requestCode) {
					tid = R.string.menu_cut;
				} else if (1 == requestCode) {
					tid = R.string.menu_copy;
				} else {
					tid = R.string.remind;
				}
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
                dialog.setTitle(tid);
                dialog.setView(content);
                dialog.setPositiveButton(R.string.alert_dialog_on_samefile_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.mReplace = true;
    					mCopyCutThread.toResume();
    					flag = 1;
    					mbCheckBoxIsChecked = mcheckbox.isChecked();
                    }
                });
                dialog.setNeutralButton(R.string.alert_dialog_on_samefile_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.mReplace = false;
    					mCopyCutThread.toResume();
    					flag = 2;
    					mbCheckBoxIsChecked = mcheckbox.isChecked();
    					Log.i(TAG, "checkbox is " + mcheckbox.isChecked());
                    }
                });
                dialog.setNegativeButton(R.string.alert_dialog_on_samefile_abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.toStop();
    					flag = 3;
                    }
                });
                // Each button sets flag before the dialog closes. Any other way of closing it
                // leaves flag at 0, which stops the copy and closes the progress bar.
                dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            		public void onDismiss(DialogInterface dialog) {
            			if (flag != 1 && flag != 2 && flag != 3) {
            				mCopyCutThread.toStop();
            				mProgDialog.dismiss();
            			}
            			flag = 0;
            		}
            	});
			} else if (msg.what == COPY_NOSPACE_MSG) {
				String noSpace = String.format(getString(R.string.msg_nospace_fmt), 
												msManager.getStorageNameByFile(mCopyCutThread.mDestDir));
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
				dialog.setTitle(R.string.remind).setMessage(noSpace)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCopyCutThread.toStop();
						mProgDialog.dismiss();
					}
				})
				.show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mCopyCutThread.toStop();
                        mProgDialog.dismiss();
                    }
                });
			} else if (msg.what == MSG_COPY_EXCEPTION) {
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
				dialog.setTitle(R.string.remind)
				.setMessage(R.string.dlg_msg_paste_failed)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCopyCutThread.toStop();
						mProgDialog.dismiss();
					}
				})
				.show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mCopyCutThread.toStop();
                        mProgDialog.dismiss();
                    }
                });
			} else if (msg.what == DEST_INVALID) {
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
				dialog.setTitle(R.string.remind)
				.setMessage(msg.obj.toString()+ "\n" + getResources().getString(R.string.dest_nonexistent))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCopyCutThread.toStop();
						mProgDialog.dismiss();
					}
				})
				.show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mCopyCutThread.toStop();
                        mProgDialog.dismiss();
                    }
                });
			} else if (msg.what == SRC_INVALID) {
				flag = 0;
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
				dialog.setTitle(R.string.remind)
				.setMessage(msg.obj.toString()+ "\n" + getResources().getString(R.string.src_nonexistent))
				.setPositiveButton(R.string.src_nonexistent_skip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCopyCutThread.mbSkip = true;
						mCopyCutThread.mbSkipAll = false;
						mCopyCutThread.mbCancel = false;
						mCopyCutThread.toResume();
						flag = 1;
					}
				})
				.setNeutralButton(R.string.src_nonexistent_skip_all, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCopyCutThread.mbSkip = false;
						mCopyCutThread.mbSkipAll = true;
						mCopyCutThread.mbCancel = false;
						mCopyCutThread.toResume();
						flag = 2;
					}
				})
				.setNegativeButton(R.string.src_nonexistent_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCopyCutThread.mbSkip = false;
						mCopyCutThread.mbSkipAll = false;
						mCopyCutThread.mbCancel = true;
						mCopyCutThread.toResume();
						flag = 3;
					}
				})
				.show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (flag != 1 && flag != 2 && flag != 3) {
							mCopyCutThread.toStop();
                        	mProgDialog.dismiss();
                        }
                        flag = 0;
                    }
                });
			} else if (msg.what == COPY_ONSAMEDIR_MSG) {
				flag = 0;
				LayoutInflater layoutinfl = LayoutInflater.from(FileMan.this);
				View content = layoutinfl.inflate(
						R.layout.dlg_content_conflict, null);
				mcheckbox = (CheckBox) content
						.findViewById(R.id.dlg_conflict_cb);
				mcheckbox.setClickable(true);
				mcheckbox.setChecked(false);
				int tid;
				if (2 == requestCode) {
					tid = R.string.menu_cut;
				} else if (1 == requestCode) {
					tid = R.string.menu_copy;
				} else {
					tid = R.string.remind;
				}
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
                dialog.setTitle(tid);
                dialog.setView(content);
                dialog.setPositiveButton(R.string.alert_dialog_on_samefile_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.mReplace = true;
    					mCopyCutThread.toResume();
    					flag = 1;
    					mbCheckBoxIsChecked = mcheckbox.isChecked();
    					Log.i(TAG, "checkbox is " + mcheckbox.isChecked() + mcheckbox.isSelected());
                    }
                });
                dialog.setNeutralButton(R.string.alert_dialog_on_samefile_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.mReplace = false;
    					mCopyCutThread.toResume();
    					flag = 2;
    					mbCheckBoxIsChecked = mcheckbox.isChecked();
                    }
                });
                dialog.setNegativeButton(R.string.alert_dialog_on_samefile_abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.toStop();
    					flag = 3;
                    }
                });
                dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            		public void onDismiss(DialogInterface dialog) {
            			if (flag != 1 && flag != 2 && flag != 3) {
            				mCopyCutThread.toStop();
            				mProgDialog.dismiss();
            			}
            			flag = 0;
            		}
            	});
			} else if (msg.what == COPY_ONSAMEDIR_MSG_ONLY_ONE) {
				flag = 0;
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
                dialog.setTitle(R.string.remind);
                dialog.setMessage(msg.obj.toString()+ "\n" + getResources().getString(R.string.dir_exist));
                dialog.setPositiveButton(R.string.alert_dialog_on_samefile_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.mReplace = true;
    					mCopyCutThread.toResume();
    					flag = 1;
                    }
                });
                dialog.setNegativeButton(R.string.alert_dialog_on_samefile_abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.toStop();
    					flag = 3;
                    }
                });
                dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            		public void onDismiss(DialogInterface dialog) {
            			if (flag != 1 && flag != 2 && flag != 3) {
            				mCopyCutThread.toStop();
            				mProgDialog.dismiss();
            			}
            			flag = 0;
            		}
            	});
			} else if (msg.what == COPY_ONSAMEFILE_MSG_ONLY_ONE) {
				flag = 0;
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
                dialog.setTitle(R.string.remind);
                dialog.setMessage(msg.obj.toString() + "\n" + getResources().getString(R.string.samefileexist));
                dialog.setPositiveButton(R.string.alert_dialog_on_samefile_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.mReplace = true;
    					mCopyCutThread.toResume();
    					flag = 1;
                    }
                });
                dialog.setNegativeButton(R.string.alert_dialog_on_samefile_abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mCopyCutThread.toStop();
    					flag = 3;
                    }
                });
                dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            		public void onDismiss(DialogInterface dialog) {
            			if (flag != 1 && flag != 2 && flag != 3) {
            				mCopyCutThread.toStop();
            				mProgDialog.dismiss();
            			}
            			flag = 0;
            		}
            	});
			} else if (msg.what == MSG_SHOW_PROGRESS) {
				Log.i(TAG, "show progress dialog");
				mbDismissInWait = false;
				mWaitDialog.dismiss();
				mProgDialog.setMax(msg.arg1);
				mProgDialog.show();
			} else if(msg.what == MSG_PASTE_TO_SYS_DIR) {
				Log.i(TAG, "show toast to user");
				Toast.makeText(FileMan.this, R.string.dlg_msg_paste_to_sys_dir, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_TOO_LARGE_FILE) {
				String message = String.format(getResources().getString(R.string.dlg_msg_too_large_file_fmt), (String) msg.obj);
				MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(FileMan.this);
				dialog.setTitle(R.string.remind)
				.setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mCopyCutThread != null) {
							mCopyCutThread.toStop();
						}
						mProgDialog.dismiss();
					}
				})
				.show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    	if (mCopyCutThread != null) {                    		
                    		mCopyCutThread.toStop();
                    	}
                        mProgDialog.dismiss();
                    }
                });
			}

		}

	}

	/**
	 * Request codes 1, 2 and 3 return RESULT_OK with the original extras put back, and 4 returns
	 * RESULT_OK with the intent as it is. Other codes finish without setting a result here.
	 */
	private void ok2browser() {
		Log.i(TAG, "==> ok2browser");
		if (requestCode == 2) {
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}

		if (requestCode == 1) {
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}

		if (requestCode == 3) {
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}

		if (requestCode == 4) {
			setResult(RESULT_OK, intent);
		}
		finish();
		Log.i(TAG, "leave ok2browser");
	}

	/**
	 * The new absolute path goes back to the caller in the "NEW_FILE" extra.
	 */
	private void ok2BrowserAfterRename(File file) {
		Log.i(TAG, "==> ok2BrowserAfterRename");
		if (intent != null) {
			intent.putExtra("NEW_FILE", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void ok2BrowserAfterCreate(String newPath) {
		if (intent != null) {
			intent.putExtra("NEW_FILE", newPath);
			setResult(RESULT_OK, intent);
		}
		finish();
		Log.i(TAG, "leave ok2BrowserAfterCreate");
	}

	/**
	 * Any failure or empty request ends with RESULT_CANCELED and the original intent.
	 */
	private void wrong2browser() {
		Log.i(TAG, "==> wrong2browser");
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Back is swallowed so that it cannot close the activity during a job, and other keys go to
	 * the default handling. A cancelable dialog that is showing receives back itself, and that
	 * cancels the job through its dismiss listener.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				handled = true;
				break;
			
			default:
				handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
