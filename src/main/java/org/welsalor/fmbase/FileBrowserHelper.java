/*
 * Turns file-browser menu actions into dialogs and then into activity requests, working either on
 * one file or on the marked set in the shared FileClipBoard. Confirmed actions go to FileMan or
 * FileCompressor through startActivityForResult, or to the owning FileBrowser's
 * callFileManDoAction, with request codes and paths packed in a Bundle. The name-entry dialogs for
 * rename, compress and new file check the typed name, and on most rejections post a Runnable to
 * the browser's handler that rebuilds the same dialog. Paste picks copy or cut from the
 * clipboard's operation code and takes its destination from the list selection. The properties
 * dialog starts a background FileAttributeThread that walks the tree into counter fields and posts
 * MSG_ATTRIBUTE_RESULT so updateFileAttriInfo can show the totals.
 */
package org.welsalor.fmbase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.activity.FileCompressor;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileDialog;
import org.welsalor.fmbase.util.FileUtil;

public class FileBrowserHelper {

	/**
	 * Process-wide clipboard singleton; the delete, compress and paste paths read its marked set
	 * and operation code here, and setOperation writes the code before FileMan or FileCompressor
	 * is started.
	 */
	private static FileClipBoard mfcbMarked = FileClipBoard.getInstance();

	/**
	 * Bound afresh by each onAttri call from the inflated properties layout; they are null until
	 * then, so updateFileAttriInfo must not run before the first onAttri.
	 */
	private TextView mtvSubDirNum,mtvSubFileNum;
	private TextView mtvTotalSize;
	private TextView mUpdateTime;
	private InputMethodManager inputMethodManager;
	/**
	 * Counters written by the walk thread in getFileAttri and read by updateFileAttriInfo; onAttri
	 * resets them before each walk.
	 */
	private int subDirNum = 0;
	private int fileNum = 0;
	private long fileSize = 0;
	private FileBrowser mFileBrowser;
	/**
	 * The running or most recent properties walk; onAttri stops and joins it before starting
	 * another, and getFileAttri reads its stop flag and posts refreshes through it.
	 */
	public FileAttributeThread mAttributeThread = null;

	/**
	 * Keeps the browser as the Context for every dialog, toast and activity start, and fetches the
	 * input-method service used to hide the keyboard after compress.
	 */
	public FileBrowserHelper(FileBrowser browser) {
		mFileBrowser = browser;
		inputMethodManager = (InputMethodManager)
				browser.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Offers the file to other apps through a chooser; a null or missing file only shows a prompt.
	 */
	public void sendFile(File file) {
		if (null == file || (!file.exists())) {
				Toast.makeText(mFileBrowser, R.string.pleaseselectfile,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// ACTION_SEND carries the file's MIME type and a content Uri in EXTRA_STREAM, both
		// obtained from FileUtil.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setType(FileUtil.getMimeTypeOfFile(file));
		intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(file));

		String title = String.format(mFileBrowser.getString(R.string.dlg_share_title_fmt), file.getName());
		try {
			mFileBrowser.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mFileBrowser, R.string.pleaseselectfile,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the rename dialog only for an existing file or directory; otherwise the call does
	 * nothing.
	 */
	public void onRename(File file) {
		if(null != file && file.exists()){
			checkThenRename(file);
		}
	}

	/**
	 * Builds and shows the rename dialog; reOpen calls this method again, so a rejected name
	 * brings up a fresh dialog holding the original name.
	 */
	public void checkThenRename(final File file) {
		LayoutInflater factory = LayoutInflater.from(mFileBrowser);
		final View textEntryView = factory.inflate(
				R.layout.dlg_content_newname, null);
		TextView textView = (TextView) textEntryView
				.findViewById(R.id.filename_view);
		final EditText eText = (EditText) textEntryView
				.findViewById(R.id.filename_edit);
		
		textView.setText(R.string.dlg_rename_msg_input);
		eText.setText(file.getName());
		// 85 characters is the ceiling enforced by this filter and checked again in the OK handler
		// after trimming.
		eText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(85)});
		// For a file only the base name is selected, so typing replaces it and keeps the
		// extension: for report.txt characters 0 to 6 are selected. A directory's whole name is
		// selected on focus.
		if(file.isFile()) {
			eText.setSelection(0, FileUtil.getFileNameWithoutExt(file.getName()).length());
		} else {
			eText.setSelectAllOnFocus(true);
		}
		
		// Posting reOpen through mBrowserHandler instead of calling it directly lets the current
		// dialog finish closing before the new one opens.
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				checkThenRename(file);
			}
		};

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog,int which) {
				// 获取新名字
				String name = eText.getText().toString().trim();
				// The part before the extension, as FileUtil splits it, must be non-empty and the
				// whole trimmed name at most 85 characters; otherwise the else branch reports
				// which rule failed.
				if (FileUtil.getFileNameWithoutExt(name).length() > 0 && name.length() <= 85) {
					// An unchanged name is ignored silently, with no rename request.
					if (!file.getName().equals(name)) {

						/* 检查是否为有效名字 */
						if (!FileUtil.isNameUseable(name, file.isDirectory())) {
							Toast.makeText(mFileBrowser, R.string.namebad,
									Toast.LENGTH_SHORT).show();
							mFileBrowser.mBrowserHandler.post(reOpen);

						} else { // 有效名字
							// Changing a file's extension needs an extra confirmation; directories
							// and files keeping their extension go straight to the existence
							// check.
							if (file.isFile()
									&& !FileUtil.getExtension(name)
									.equals(
											FileUtil.getExtension(file.getName()))) {
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The target path is parent plus new name; if it already
										// exists the user is told and the rename dialog reopens,
										// otherwise the rename is requested.
										File f = new File(file.getParent()+ "/"+ name);
										if (f.exists()) {
											DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mFileBrowser.mBrowserHandler.post(reOpen);
												}	
											};
											FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok,okListener);
											FileDialog.showMsgWithOneButton(
													mFileBrowser,
													R.string.dlg_rename_title,
													R.string.dlg_rename_msg_file_existed, dbp);
										} else {
											renameFile(file.getParent(), file.getName(), name);
										}
									}
								};
								FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok,listener);
								FileDialog.DialogButton dbn = new FileDialog.DialogButton(R.string.alert_dialog_cancel, null);
								FileDialog.showMsgWithTwoButton(mFileBrowser,
												R.string.dlg_rename_title,
												R.string.dlg_rename_msg_change_ext,
												dbp, dbn);
							} else { // 扩展名未改
								// Same existence check as the changed-extension path, without the
								// confirmation step.
								File f = new File(file.getParent() + "/" + name);
								if (f.exists()) {
									DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mFileBrowser.mBrowserHandler.post(reOpen);
										}
									};
									FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok, okListener);
									FileDialog.showMsgWithOneButton(mFileBrowser,R.string.dlg_rename_title,R.string.dlg_rename_msg_file_existed, dbp);
								} else {
									renameFile(file.getParent(), file.getName(),name);
								}
							}
						}
					}
				} else {
					// A too-long name only shows a toast, while an empty base name also reopens
					// the dialog.
					if(name.length() > 85) {
						Toast.makeText(mFileBrowser,
								R.string.name_too_long, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mFileBrowser,
								R.string.nameempty, Toast.LENGTH_SHORT)
								.show();
						mFileBrowser.mBrowserHandler.post(reOpen);
					}
				}
			}
		};

		FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok, okListener);
		// The content view takes the place of a message (0); OK runs okListener and cancel uses
		// the default cancel button.
		FileDialog.showMsg(mFileBrowser,R.string.dlg_rename_title, 0, textEntryView, dbp, null, FileDialog.DEFAULT_BUTTON_CANCEL);
	}

	/**
	 * Hands the rename to FileMan with request code 4, both in the Bundle and as the activity
	 * request code, passing parent path, old name and new name as separate strings; the outcome
	 * returns to the browser's onActivityResult.
	 */
	private void renameFile(String path, String oldName, String newName) {
		Intent intent = new Intent();
		intent.setClass(mFileBrowser, FileMan.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 4);
		bundle.putString("parent path", path);
		bundle.putString("oldName", oldName);
		bundle.putString("newName", newName);
		intent.putExtras(bundle);

		mFileBrowser.startActivityForResult(intent, 4);
	}
	
	/**
	 * Asks for confirmation before deleting; a null or missing file is ignored.
	 */
	public void onDelete(File file) {
		if(file == null || !file.exists())
			return;
		checkThenDel(file);
	}
	
	/**
	 * Picks the confirmation text by type: a directory named exactly gpsmap gets its own message,
	 * other directories and plain files theirs; an entry that is neither gets no dialog.
	 */
	private void checkThenDel(final File file) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delFile(file);
			}
		};
		FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok,listener);
		FileDialog.DialogButton dbn = new FileDialog.DialogButton(R.string.alert_dialog_cancel, null);
		if (file.isDirectory()) {
			if(file.getName().equals("gpsmap")) {
				FileDialog.showMsgWithTwoButton(mFileBrowser,
						R.string.dlg_delete_title,
						R.string.alert_dialog_delete_gpsmap, dbp, dbn);
			} else {
				FileDialog.showMsgWithTwoButton(mFileBrowser,
						R.string.dlg_delete_title,
						R.string.alert_dialog_delete_dir, dbp, dbn);
			}
		} else if (file.isFile()) {
			FileDialog.showMsgWithTwoButton(mFileBrowser,
					R.string.dlg_delete_title,
					R.string.alert_dialog_delete_file, dbp, dbn);
		}
	}
	
	/**
	 * Existence is checked again at confirm time, then the path goes with request code 3 and
	 * source code 13 to the browser's callFileManDoAction.
	 */
	private void delFile(File file) {
		if (file != null && file.exists()) {
			Bundle bundle = new Bundle();
			bundle.putInt("request_code", 3);
			bundle.putInt("srcfrom", 13);
			bundle.putString("path", file.toString());

			mFileBrowser.callFileManDoAction(bundle, 3);
		}
	}
	
	/**
	 * Only existing files reach the archive check.
	 */
	public void onDecompress(File file) {
		if(null != file && file.exists()) {
			checkThenDecompress(file);
		}
	}
	
	/* Delete选项的处理函数 */
	public void onDelete() {
		// An empty marked set just leaves through onBack. Otherwise the confirmation text follows
		// the first marked entry only, so a mixed selection headed by a directory gets the
		// directory message.
		if (mfcbMarked.isEmpty()) {
			mFileBrowser.onBack();
		} else {
			FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delFile();
						}
					});
			if (mfcbMarked.getFile(0).isDirectory()) {
				FileDialog.showMsgWithTwoButton(mFileBrowser,
						R.string.dlg_delete_title,
						R.string.alert_dialog_delete_dir, dbp, FileDialog.DEFAULT_BUTTON_CANCEL);
			} else if (mfcbMarked.getFile(0).isFile()) {
				FileDialog.showMsgWithTwoButton(mFileBrowser,
					R.string.dlg_delete_title,
					R.string.alert_dialog_delete_file, dbp, FileDialog.DEFAULT_BUTTON_CANCEL);
			}
		}
	}
	
	/**
	 * The set is checked again when the user confirms. The clipboard operation is set to 3 and
	 * FileMan starts with request code 3 and source code 14; unlike the single-file delete, no
	 * path goes in the Bundle.
	 */
	private void delFile() {
		if (mfcbMarked.isEmpty()) {
			Toast.makeText(mFileBrowser, R.string.error_file_does_not_exists,3).show();
		} else {
			mfcbMarked.setOperation(3);
			Intent intent = new Intent();
			intent.setClass(mFileBrowser, FileMan.class);
			
			Bundle bundle = new Bundle();
			bundle.putInt("request_code", 3);
			bundle.putInt("srcfrom", 14);
			intent.putExtras(bundle);

			mFileBrowser.startActivityForResult(intent, 3);
		}
	}
	
	/**
	 * Only files FileUtil recognizes as archives are extracted; anything else gets a toast.
	 */
	private void checkThenDecompress(File file) {
		if (FileUtil.isCompressFile(file)) {
			decompressFile(file);
		} else {
			Toast.makeText(mFileBrowser, R.string.invalid_compressfile,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Extracts next to the archive: toDir is the archive's parent directory, and FileCompressor
	 * receives it with the bare file name.
	 */
	private void decompressFile(File file) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		String fileName = file.getName();

		/* 解压目标路径 */
		String targetPath = file.getParent();

		bundle.putString("toDir", targetPath);
		bundle.putString("filename", fileName);

		// 判断是需要调用zip解包还是rar解包
		if (fileName.toLowerCase().endsWith(".zip")) {
			// The suffix test lowercases the name, so Photo.ZIP also takes the zip path and gets
			// its full path as parent plus name; any other archive sends ZIP false and no full
			// path.
			bundle.putBoolean("ZIP", true);
			String zipfile = targetPath + "/" + fileName;
			bundle.putString("zipfile", zipfile);
		} else {
			bundle.putBoolean("ZIP", false);
		}

		// Request code 6 goes both in the Bundle and to startActivityForResult.
		bundle.putInt("request_code", 6);

		intent.setClass(mFileBrowser, FileCompressor.class);
		intent.putExtras(bundle);

		mFileBrowser.startActivityForResult(intent, 6);
	}
	
	/**
	 * Compress entry for a single existing file.
	 */
	public void onCompress(File file) {
		if(null != file && file.exists()) {
			checkThenCompress(file);
		}
	}
	
	/**
	 * Shows the archive-name dialog proposing name.zip with the original name selected; reOpen
	 * rebuilds it after a rejected name.
	 */
	private void checkThenCompress(final File file) {
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				checkThenCompress(file);
			}
		};
		LayoutInflater factory = LayoutInflater.from(mFileBrowser);
		final View textEntryView = factory.inflate(R.layout.dlg_content_newname, null);
		TextView textView = (TextView) textEntryView.findViewById(R.id.filename_view);
		final EditText eText = (EditText) textEntryView.findViewById(R.id.filename_edit);
		
		textView.setText(R.string.tv_compress_name);
		// Names of 85 or more characters are cut to 81 before .zip is added, so the proposal stays
		// within the limit: a 90-character name gives 81 + 4 = 85 characters.
		if(file.getName().length() >= 85) {
			eText.setText(file.getName().substring(0, 81) + ".zip");
			eText.setSelection(0, file.getName().substring(0, 81).length());
		} else {
			eText.setText(file.getName() + ".zip");
			eText.setSelection(0, file.getName().length());
		}
		eText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(85)});
		android.app.AlertDialog dialog = new MyAlertDialog.MyBuilder(mFileBrowser)
				.setTitle(R.string.dlg_compress_title).setView(textEntryView)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String name = eText.getText().toString().trim();

								// The trimmed name must be 1 to 85 characters and pass
								// isNameUseable as a file name (false).
								if (name.length() > 0 && name.length() <= 85) {
									if (!FileUtil.isNameUseable(name, false)) {
										Toast.makeText(mFileBrowser,R.string.namebad,Toast.LENGTH_SHORT).show();
										mFileBrowser.mBrowserHandler.post(reOpen);
									} else {
										// A missing .zip suffix is appended, truncating first when
										// needed: an 83-character name becomes its first 81
										// characters plus .zip, 85 in all. The test is
										// case-sensitive, so NAME.ZIP also gets .zip appended.
										if(!name.endsWith(".zip")) {
											if(name.length() > 81) {
												name = name.substring(0, 81) + ".zip";
											} else {
												name = name + ".zip";
											}
										}
										compressFile(file,name);
										// The keyboard is hidden after the request because the
										// dialog forced it visible when opening.
										if(inputMethodManager.isActive()){
											if(eText!=null){
												inputMethodManager.hideSoftInputFromWindow(eText.getWindowToken(),0);
											}
										}
									}
								} else if (name.length() > 85) {
									Toast.makeText(mFileBrowser,R.string.name_too_long, Toast.LENGTH_SHORT).show();
									mFileBrowser.mBrowserHandler.post(reOpen);
								} else {
									Toast.makeText(mFileBrowser,R.string.nameempty, Toast.LENGTH_SHORT).show();
									mFileBrowser.mBrowserHandler.post(reOpen);
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		
		// Forces the soft keyboard up when the dialog opens so the name can be typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	
	/**
	 * Starts FileCompressor with request code 5, the source's absolute path and the archive name
	 * under rarname; the output directory depends on how the browser is being used.
	 */
	private void compressFile(File file, String zipName) {
		Intent intent = new Intent();
		intent.setClass(mFileBrowser, FileCompressor.class);

		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 5);
		bundle.putString("srcfile", file.getAbsolutePath());
		bundle.putString("rarname", zipName);

		// In edit mode the clipboard operation becomes 4 and source code 14 is sent.
		// mEditRequestFrom 0 targets the current directory; 1 targets the search root, which must
		// exist as a directory or nothing starts; any other value targets external storage and
		// raises mShowCompressFileMessage.
		if (mFileBrowser.isEditMode()) {
			mfcbMarked.setOperation(4);
			bundle.putInt("srcfrom", 14);
			if (mFileBrowser.mEditRequestFrom == 0) {
				bundle.putString("toDir", mFileBrowser.mCurDir.getPath());
			} else if (mFileBrowser.mEditRequestFrom == 1) {
				if (mFileBrowser.mPathToSearch == null) {
					return;
				}
				File root = new File(mFileBrowser.mPathToSearch);
				if (!root.exists() || !root.isDirectory()) {
					return;
				}
				bundle.putString("toDir", mFileBrowser.mPathToSearch);
			} else {
				bundle.putString("toDir", Environment.getExternalStorageDirectory().getAbsolutePath());
				mFileBrowser.mShowCompressFileMessage = true;
			}
		} else {
			// Outside edit mode source code 13 is sent and the archive goes to the current
			// directory, or to external storage when there is none.
			bundle.putInt("srcfrom", 13);
			if (mFileBrowser.mCurDir != null) {
				bundle.putString("toDir", mFileBrowser.mCurDir.getPath());
			} else {
				bundle.putString("toDir", Environment.getExternalStorageDirectory().getAbsolutePath());
			}
		}
		intent.putExtras(bundle);

		mFileBrowser.startActivityForResult(intent, 5);
	}
	
	/* compress选项的调用函数 */
	public void onCompress() {
		// Only the first marked entry is compressed: with a.txt and b.txt marked, only a.txt is
		// offered.
		if (mfcbMarked.isEmpty()) {
			mFileBrowser.onBack();
		} else {
			checkThenCompress(mfcbMarked.getFile(0));
		}
	}
	
	/* paste选项的调用函数 */
	public void onPaste() {
		// Nothing happens unless the clipboard reports valid data; operation codes other than 1
		// and 2 are ignored.
		if (!mfcbMarked.hasValidData()) {
			return;
		}

		// 1: 复制, 2: 剪切
		if (mfcbMarked.getOperation() == 1) {
			copyFile();
		} else if (mfcbMarked.getOperation() == 2) {
			cutFile();
		}
	}

	/* 剪切选中的文件夹/文件到目标目录 */
	private void cutFile() {
		String toDir = "";
		if (!mfcbMarked.isEmpty()) {

			// The destination follows the list selection: a selected file pastes into its own
			// parent, while a selected directory or no selection pastes into the current directory
			// rather than into the selected directory.
			FileItem selectedItem = (FileItem) mFileBrowser.mFileList.getSelectedItem();
			if (selectedItem != null) {
				if (selectedItem.getFile().isFile()) {
					toDir = selectedItem.getFile().getParent();
				} else if (selectedItem.getFile().isDirectory()) {
					toDir = mFileBrowser.mCurDir.getPath();
				}

			} else {
				toDir = mFileBrowser.mCurDir.getPath();
			}

			// Refuses to move a marked directory into itself or below it: for marked /sdcard/a,
			// toDir /sdcard/a or /sdcard/a/b is rejected, and the trailing slash keeps /sdcard/ab
			// from matching. One bad entry cancels the whole paste.
			for (int i = 0; i < mfcbMarked.getSize(); i++) {
				if ((mfcbMarked.getFile(i).isDirectory())
						&& ((toDir.equals(mfcbMarked.getFile(i)
								.getAbsolutePath())) || (toDir
								.contains(mfcbMarked.getFile(i)
										.getAbsolutePath() + "/")))) {
					Toast.makeText(mFileBrowser, R.string.cantCutForSame,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Only request code 2 and the destination go in the Bundle; the marked entries
			// themselves are not put in it.
			Bundle bundle = new Bundle();
			bundle.putInt("request_code", 2);
			bundle.putString("destination", toDir);
			mFileBrowser.callFileManDoAction(bundle, 2);
		} else {
			Toast.makeText(mFileBrowser, R.string.nosource,
					Toast.LENGTH_SHORT).show();
		}
	}

	/* 复制选中的文件夹/文件到目标目录 */
	private void copyFile() {
		// Same destination rule and self-nesting check as cutFile, with its own message and
		// request code 1.
		String toDir = "";
		if (!mfcbMarked.isEmpty()) {

			FileItem selectedItem = (FileItem) mFileBrowser.mFileList.getSelectedItem();
			if (selectedItem != null) {
				if (selectedItem.getFile().isFile()) {
					toDir = selectedItem.getFile().getParent();
				} else if (selectedItem.getFile().isDirectory()) {
					toDir = mFileBrowser.mCurDir.getPath();
				}

			} else {
				toDir = mFileBrowser.mCurDir.getPath();
			}

			for (int i = 0; i < mfcbMarked.getSize(); i++) {
				if ((mfcbMarked.getFile(i).isDirectory())
						&& ((toDir.equals(mfcbMarked.getFile(i)
								.getAbsolutePath())) || (toDir.contains(mfcbMarked
										.getFile(i).getAbsolutePath() + "/")))) {
					Toast.makeText(mFileBrowser, R.string.cantCopyForSame,
							3).show();
					return;
				}
			}

			Bundle bundle = new Bundle();
			bundle.putInt("request_code", 1);
			bundle.putString("destination", toDir);

			mFileBrowser.callFileManDoAction(bundle, 1);

		} else {
			Toast.makeText(mFileBrowser, R.string.nosource,
					3).show();
		}
	}
	
	/**
	 * 创建用于创建Office系列文档的对话框
	 * @param type 创建的文档类型:1:doc;2.xls;3.ppt;4.txt;5:others
	 * @param title 对话框标题
	 * @param docLabel 对话框提示
	 * @param ext 拓展名:".doc",".ppt"
	 * @param defaultName 默认名字
	 * @param reOpen 如果新名字不好，会重新弹出对话框，reOpen是弹出对话框的代码
	 * @return Office系列文档的对话框
	 */
	private android.app.AlertDialog createNewFielDlg(final int type, int title, int docLabel, final String ext,
			int defaultName, final Runnable reOpen) {
		// Builds the dialog but does not show it; onNewFile sets the keyboard mode and shows it.
		LayoutInflater factory = LayoutInflater.from(mFileBrowser);
		final View textEntryView = factory.inflate(R.layout.dlg_content_newname, null);
		TextView textView = (TextView) textEntryView.findViewById(R.id.filename_view);
		textView.setText(docLabel);
		
		final EditText eText = (EditText) textEntryView.findViewById(R.id.filename_edit);
		// The proposed name comes from FileUtil, using the current directory, the localized
		// default name and the extension.
		eText.setText(FileUtil.getDefaultFileName(mFileBrowser.mCurDir,mFileBrowser.getResources().getString(defaultName), ext));
		// Input is capped at 81 so appending a four-character extension such as .doc yields at
		// most 85.
		eText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(81)});
		eText.selectAll();
		return new MyAlertDialog.MyBuilder(mFileBrowser).setTitle(title)
				.setView(textEntryView)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = eText.getText().toString().trim();

						// An all-blank entry trims to empty and reopens the dialog.
						if (name == null || name.length() == 0) {
							Toast.makeText(mFileBrowser,R.string.nameempty, Toast.LENGTH_SHORT).show();
							mFileBrowser.mBrowserHandler.post(reOpen);
						} else {
							// The extension for the chosen type is appended when missing;
							// NEW_FILE_OTHER passes null and keeps the name as typed.
							if((ext != null) && (!name.endsWith(ext))){
								name = name + ext;
							}
							// After the extension is added, the base must be non-empty and the
							// whole at most 85: typing notes with .txt checks notes.txt.
							if (FileUtil.getFileNameWithoutExt(name).length() > 0 && name.length() <= 85) {
								// Validated with the directory flag true, unlike the compress
								// dialog, which passes false.
								if (!FileUtil.isNameUseable(name, true)) {
									Toast.makeText(mFileBrowser,R.string.namebad, Toast.LENGTH_SHORT).show();
									mFileBrowser.mBrowserHandler.post(reOpen);
								} else {
									// 创建office系列文档(doc,ppt,xls)
									File f = new File(mFileBrowser.mCurDir.getAbsolutePath() + "/"+ name);
									// An existing name in the current directory shows an error
									// whose OK reopens the dialog; otherwise the file is created.
									if (f.exists()) {
										DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												mFileBrowser.mBrowserHandler.post(reOpen);					
											}	
										};
										FileDialog.DialogButton dbp = new FileDialog.DialogButton(R.string.alert_dialog_ok,okListener);
										FileDialog.showMsgWithOneButton(mFileBrowser,
												R.string.dlg_error_title,
												R.string.dlg_rename_msg_file_existed, dbp);
									} else {
										createOffice(name,type);
									}
								}
							} else if (name.length() > 85) {
								Toast.makeText(mFileBrowser,R.string.name_too_long, Toast.LENGTH_SHORT).show();
								mFileBrowser.mBrowserHandler.post(reOpen);
							} else {
								Toast.makeText(mFileBrowser,R.string.nameempty, Toast.LENGTH_SHORT).show();
								mFileBrowser.mBrowserHandler.post(reOpen);
							}
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
					}
				}).create();
	}
	
	/**
	 * Types outside 0 to NEW_FILE_OTHER are ignored; each handled type maps to its title, prompt,
	 * extension and default-name resources, and reOpen calls onNewFile again with the same type.
	 */
	public void onNewFile(final int type) {
		if (type < 0 || type > FileBrowser.NEW_FILE_OTHER) {
			return;
		} 
		
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				onNewFile(type);
			}
		};
		android.app.AlertDialog dialog = null;
		switch (type) {
			case FileBrowser.NEW_FILE_DOC:
				dialog = createNewFielDlg(FileBrowser.NEW_FILE_DOC,R.string.dlg_newdoc_title,R.string.dlg_newdoc_msg_input,
						".doc",R.string.default_doc_name,reOpen);
				break;
			case FileBrowser.NEW_FILE_XLS:
				dialog = createNewFielDlg(FileBrowser.NEW_FILE_XLS,R.string.dlg_newxls_title,R.string.dlg_newxls_msg_input,
						".xls",R.string.default_xls_name,reOpen);
				break;
			case FileBrowser.NEW_FILE_PPT:
				dialog = createNewFielDlg(FileBrowser.NEW_FILE_PPT,R.string.dlg_newppt_title,R.string.dlg_newppt_msg_input,
						".ppt",R.string.default_ppt_name,reOpen);
				break;
			case FileBrowser.NEW_FILE_TXT:
				dialog = createNewFielDlg(FileBrowser.NEW_FILE_TXT,R.string.dlg_newtxt_title,R.string.dlg_newtxt_msg_input,
						".txt",R.string.default_txt_name,reOpen);
				break;
			case FileBrowser.NEW_FILE_OTHER:
				dialog = createNewFielDlg(FileBrowser.NEW_FILE_OTHER,R.string.dlg_newother_title,R.string.dlg_newother_msg_input,
                    null,R.string.default_other_name,reOpen);
				break;
		default:
			break;
		}
		// The keyboard is forced visible on open, as in the compress dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	
	/* 在目标目录下直接新建一个文件 */
	private void createOffice(String filename, int type) {
		// Free space is available blocks times block size on the fixed /mnt/sdcard mount; below 20
		// * 1024 = 20480 bytes only a notice is shown.
		StatFs sf = new StatFs("/mnt/sdcard");
		long availableBlocks = sf.getAvailableBlocks();

		// 存储空间不足
		if ((availableBlocks * sf.getBlockSize()) < 20 * 1024) {
			new MyAlertDialog.MyBuilder(mFileBrowser).setTitle(R.string.remind)
					.setMessage(R.string.nospaceonsd)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {									
								}
							}).show();
		} else {
			String parent = mFileBrowser.mCurDir.getAbsolutePath();
			// If the current directory path names a file, no request is sent.
			if(new File(parent).isFile()) {
				return;
			}
			// FileMan creates the file under request code 9, receiving parent path, file name and
			// the type code chosen in onNewFile.
			Intent intent = new Intent();
			intent.setClass(mFileBrowser, FileMan.class);	
			
			Bundle bundle = new Bundle();
			bundle.putInt("request_code", 9);
			bundle.putString("parent path", parent);
			bundle.putString("file name", filename);
			bundle.putInt("type", type);
			intent.putExtras(bundle);

			mFileBrowser.startActivityForResult(intent, 9);
		}
	}
	
	/**
	 * Copies the three counters into the views bound by the latest onAttri; it sets TextViews, so
	 * it must run on the UI thread.
	 */
	public void updateFileAttriInfo() {
		mtvSubFileNum.setText(String.valueOf(fileNum));
		mtvTotalSize.setText(FileUtil.getFileSizeString(mFileBrowser, fileSize));
		mtvSubDirNum.setText(String.valueOf(subDirNum));
	}
	
	/**
	 * Worker for the properties walk; its run body comes from the anonymous subclass in onAttri.
	 */
	public class FileAttributeThread extends Thread {
		Context mContext;
		/**
		 * volatile so a stop set from the UI thread is seen by the walk at its next check.
		 */
		volatile boolean mStop = false;
		public FileAttributeThread(Context context) {
			mContext = context;
		}
		public void toStop() {
			mStop = true;
		}
		public void onAttributeResult() {
			// MSG_ATTRIBUTE_RESULT carries no data; the receiver reads the shared counters, so
			// values may be mid-update when shown.
			Message msg = mFileBrowser.mBrowserHandler.obtainMessage(FileBrowser.MSG_ATTRIBUTE_RESULT, 0, 0, null);
			mFileBrowser.mBrowserHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Recursive walk that adds visible files to fileNum and fileSize and visible directories to
	 * subDirNum; a hidden entry is skipped together with everything beneath it.
	 */
	protected void getFileAttri(File file) {
		if (file.isFile() && !file.isHidden()) {
			fileNum++;
			fileSize += file.length();
			// Every tenth file or directory posts a refresh, for example at fileNum 10, 20 and 30.
			if (((fileNum%10) == 0) && (mAttributeThread != null)) {
				mAttributeThread.onAttributeResult();
			}
		} else if (file.isDirectory() && !file.isHidden()) {
			subDirNum++;
			if (((subDirNum%10) == 0) && (mAttributeThread != null)) {
				mAttributeThread.onAttributeResult();
			}
			// listFiles can return null, for instance for an unreadable directory, which is then
			// counted but contributes no children.
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// The stop flag is checked before each child, so a stopped walk unwinds
					// without visiting the rest.
					if (mAttributeThread != null && mAttributeThread.mStop) {
						break;
					}
					getFileAttri(files[i]);
				}
			}
		}
		// Each entry finished while not stopped also posts a refresh, so an unstopped walk sends
		// its final totals when the root returns.
		if (mAttributeThread != null && !mAttributeThread.mStop) {
			mAttributeThread.onAttributeResult();
		}
	}
	
	/**
	 * Shows the properties dialog for an existing file or directory and starts counting its
	 * contents in the background.
	 */
	public void onAttri(final File file) {
		if(file == null || !file.exists())
			return;
		// The previous walk is stopped and joined first, blocking this thread until it returns, so
		// it normally ends before the counters are reset; an interrupt cuts the wait short and is
		// flagged again on the thread.
		if (mAttributeThread != null) {
			mAttributeThread.toStop();
			try {
				mAttributeThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// subDirNum starts at -1 because the walk counts the root directory itself: a folder with
		// 3 visible subfolders ends at 3, not 4. For a file root it stays -1, but the folder row
		// is hidden then.
		subDirNum = -1;
		fileNum = 0;
		fileSize = 0;
		LayoutInflater inflater = LayoutInflater.from(mFileBrowser);
		View content = inflater.inflate(R.layout.file_attri, null);
		TextView mFileName = (TextView) content.findViewById(R.id.filename);
		mtvSubDirNum = (TextView) content.findViewById(R.id.subdir);
		mtvSubFileNum = (TextView) content.findViewById(R.id.subfile);
		TextView mFileType = (TextView) content.findViewById(R.id.filetype);
		mtvTotalSize = (TextView) content.findViewById(R.id.totalsize);
		mUpdateTime = (TextView) content.findViewById(R.id.updatetime);
		// The walk runs off the UI thread and only updates the counter fields; the TextViews are
		// written by updateFileAttriInfo, which the handler is expected to call on
		// MSG_ATTRIBUTE_RESULT.
		mAttributeThread = new FileAttributeThread(mFileBrowser) {
			@Override
			public void run() {
				getFileAttri(file);
			}
		};
		// Started only after mtvSubDirNum, mtvSubFileNum and mtvTotalSize are bound to this
		// dialog's layout.
		mAttributeThread.start();
		
		String time = FileUtil.getFileModifiedTimeString(mFileBrowser, file.lastModified());
		mUpdateTime.setText(time);
		String fileName = file.getName();
		mFileName.setText(fileName);
		View filetype = content.findViewById(R.id.fa_tr_file_type);
		View foldernum =content.findViewById(R.id.fa_tr_folder_num);
		View filenum = content.findViewById(R.id.fa_tr_file_num);
		// Directories show folder and file counts; files show their type instead. Total size and
		// modification time appear in both cases.
		if (file.isDirectory()) {
			foldernum.setVisibility(View.VISIBLE);
			filenum.setVisibility(View.VISIBLE);
			filetype.setVisibility(View.GONE);
		} else if (file.isFile()) {
			foldernum.setVisibility(View.GONE);
			filenum.setVisibility(View.GONE);
			filetype.setVisibility(View.VISIBLE);
			mFileType.setText(FileUtil.getFileTypeString(mFileBrowser,file));
		}
		String title = String.format(mFileBrowser.getString(R.string.alert_dialog_attribute_of), fileName);
		new MyAlertDialog.MyBuilder(mFileBrowser).setTitle(title).setView(content)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Stopping the walk also stops getFileAttri from posting further
								// refreshes once the dialog is gone. The reference is kept, so the
								// walk sees the stop and the next onAttri waits for it to end.
								if (mAttributeThread != null) {
									mAttributeThread.toStop();
								}
							}
						}).show();
	}
}
