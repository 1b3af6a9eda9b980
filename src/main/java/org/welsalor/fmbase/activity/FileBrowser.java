/*
 * Provides an abstract Android activity that lists a directory, searches under a path, lets the
 * user mark files in an edit mode, and starts copy, cut, delete, rename, compress and similar
 * actions. Listing runs on a BrowseThread worker that rebuilds mContent and posts a result message
 * to BrowserHandler on the UI looper; showContent then binds the items to the list. If a listing
 * is still running after 500 ms, a timer shows a wait dialog. Root, folder and search entries go
 * into a LocationHistory, and back handling rolls it back. Edit mode uses the static FileClipBoard
 * as its selection set, and the command bar reads mode and selection state back through the
 * CommandParamProvider methods.
 */
package org.welsalor.fmbase.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsalor.base.AdsManager;
import org.welsalor.base.activity.BaseActivity;
import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.Const;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.FileBrowserHelper;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.Location;
import org.welsalor.fmbase.LocationHistory;
import org.welsalor.fmbase.LocationUpdater;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.SearchThread;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.adapter.FileItemListAdapter;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandBar;
import org.welsalor.fmbase.cmd.CommandHandler;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.fmbase.db.BookmarkDao;
import org.welsalor.fmbase.db.HistoryDao;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileInfoCache;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;
import org.welsalor.fmbase.util.ThumbnailService;
import org.welsalor.gdbase.activity.AboutActivity;

public abstract class FileBrowser extends BaseActivity implements CommandParamProvider, CommandHandler {
   /**
    * Turns messages from worker threads into UI work on the looper it was built with. The field
    * below builds it with the looper of the thread that constructs the activity.
    */
   public class BrowserHandler extends Handler {
      public BrowserHandler(Looper loop) {
         super(loop);
      }

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            // A finished search switches to search mode and clears mCurDir, so the timestamp
            // checks in browseDirContent and onWindowShow stop applying and onSearch refuses to
            // start a local search. The thread's collection is copied into an array because
            // updateContent takes an array.
            case SEARCH_RESULT_MSG:
               mCurMode = MODE_SEARCH;
               mCurDir = null;
               File[] result = new File[mSearchThread.getFileArray().size()];
               int i = 0;
               for (File f : mSearchThread.getFileArray()) {
                  result[i++] = f;
               }
               updateContent(result);
               // updateContent always replaces mContent here because the array is never null, so
               // an empty result shows the find_nothing text instead of an empty list.
               if (mContent == null || mContent.size() == 0) {
                  showInfo(getString(R.string.find_nothing));
               } else {
                  showContent();
               }
               break;
            // All four selection-state messages cause the same work: the command bar queries this
            // activity again and rebuilds itself from the current state.
            case MSG_ENABLE_OPERATION_BUTTON:
            case MSG_DISABLE_OPERATION_BUTTON:
            case MSG_CHANGE_TO_UNSELECT_ALL:
            case MSG_CHANGE_TO_SELECT_ALL:
               updateCommandBar();
               break;
            case MSG_BROWSE_MODE_RESULT:
               if (mBrowseToThread != null) {
                  // The flag is read before the reference is cleared. browseDirContent or
                  // onWindowShow may have set it to true while the worker ran, asking for a redraw
                  // once it finishes. Clearing mBrowseToThread also keeps a later
                  // MSG_SHOW_WAIT_DLG from showing the dialog, and the dialog's dismiss listener
                  // finds no thread to stop.
                  boolean bNeedUpdate = mBrowseToThread.mbNeedUpdateUI;
                  mBrowseToThread = null;
                  if (bNeedUpdate) {
                     showContent();
                  }
               }
               if (mProgressDialog != null) {
                  mProgressDialog.dismiss();
               }
               mBrowseToThreadFlag = false;
               break;
            case MSG_EDIT_MODE_RESULT:
               // Edit-mode results are always shown, whatever mbNeedUpdateUI holds, and the worker
               // reference is dropped the same way as in browse mode.
               showContent();
               mBrowseToThreadFlag = false;
               mBrowseToThread = null;
               break;
            case SEARCH_RESULT_TOOMACH_MSG:
            	// Only asks the search thread to stop and tells the user. The toast duration is
            	// passed as a raw number, not as a Toast constant.
            	mSearchThread.toStop();
            	Toast.makeText(FileBrowser.this, R.string.search_result_toomach, 2).show();
            	break;
            case MSG_ATTRIBUTE_RESULT:
               mHelper.updateFileAttriInfo();
               break;
            case MSG_SHOW_WAIT_DLG:
               // The 500 ms timer can fire after the listing has already ended. The message is
               // therefore ignored unless a worker is still recorded.
               if ((mProgressDialog != null) && (mBrowseToThread != null)){
                  Log.i(TAG, "show wait dialog");
                  mProgressDialog.show();
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Runs on the Timer's own thread, so it only posts a message. The handler repeats the null
    * check on the UI thread before showing anything.
    */
   protected class ShowDlgTimerTask extends TimerTask {
      @Override
      public void run() {
         if (mBrowseToThread != null && mBrowserHandler != null) {
            Message msg = mBrowserHandler.obtainMessage(MSG_SHOW_WAIT_DLG, 0, 0, null);
            mBrowserHandler.sendMessage(msg);
         }
      }
   }

   /**
    * Base for the anonymous listing workers. mStop is a cooperative flag that updateContent polls
    * between items, and mbNeedUpdateUI tells the result handler whether to redraw.
    */
   protected class BrowseThread extends Thread {
      boolean mStop = false;
      public boolean mbNeedUpdateUI = false;
      Context mContext;
      protected PowerManager.WakeLock mWakeLock;

      public BrowseThread(Context context) {
         mContext = context;
         threadInt();
      }

      protected void threadInt() {
         // Builds a dim-screen wake lock tagged with TAG. Any acquire and release is left to the
         // code in run.
         mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
               PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
               TAG);
      }

      public void toStop() {
         mStop = true;
      }

      protected void onBrowseToResult() {
         // The message type is chosen from the activity's mode at the time the worker finishes.
         // For example, a worker started from editDir posts MSG_EDIT_MODE_RESULT because
         // gotoEditMode set MODE_EDIT before the worker started.
         Message msg = mBrowserHandler.obtainMessage(isEditMode()?MSG_EDIT_MODE_RESULT:MSG_BROWSE_MODE_RESULT, 0, 0, null);
         mBrowserHandler.sendMessage(msg);
      }
   }

   /**
    * Message codes handled in BrowserHandler.handleMessage. The select-all and operation-button
    * codes come from updateMarkedAllButton and updateOpButton.
    */
   public final static int MSG_CHANGE_TO_SELECT_ALL = 40001;
   public final static int MSG_CHANGE_TO_UNSELECT_ALL = 40002;
   public final static int MSG_DISABLE_OPERATION_BUTTON = 40003;
   public final static int MSG_ENABLE_OPERATION_BUTTON = 40004;
   public final static int MSG_BROWSE_MODE_RESULT = 40005;
   public final static int MSG_ATTRIBUTE_RESULT = 40006;
   public final static int MSG_SHOW_WAIT_DLG = 40007;
   public final static int MSG_EDIT_MODE_RESULT = 40008;
   /**
    * Search message codes. runSearch hands mBrowserHandler to SearchThread, so search results
    * arrive through the same handler.
    */
   public final static int SEARCH_RESULT_MSG = 1000;
   public final static int SEARCH_RESULT_TOOMACH_MSG = 2000;

   // dialog IDs
   protected final static int DIALOG_QUIT = 0;
   protected final static int DIALOG_SEARCH = 2;
   protected final static int DIALOG_SORT = 4;
   protected final static int DIALOG_ABOUT = 3;

   /**
    * Result cap used by SearchThread.
    */
   public static final int SEARCH_RESULT_MAX_NUM = 10000;

   /**
    * mSortBy is an index into the sort_type array. It is the pre-checked row in the sort dialog
    * and is passed to the comparator factory and the adapter. mCurrentSelectedSortBy holds a
    * choice not yet applied, with -1 meaning there is none.
    */
   protected int mSortBy;
   protected boolean mAscending = true;
   protected int mCurrentSelectedSortBy = -1;

   protected static final int DIALOG_NEW_TYPE = 1;

   public static final int NEW_FILE_DOC = 1;
   public static final int NEW_FILE_XLS = 2;
   public static final int NEW_FILE_PPT = 3;
   public static final int NEW_FILE_TXT = 4;
   public static final int NEW_FILE_OTHER = 5;

   /**
    * Values of mCurMode. They decide which click listener the list uses and which flags
    * showContent gives the adapter.
    */
   protected static final int MODE_BROWSE = 0;
   protected static final int MODE_EDIT = 1;
   protected static final int MODE_SEARCH = 2;
   protected static final int MODE_CATEGORY = 3;

   /**
    * Item ids for the long-press context menu. onCreateContextMenu adds them and
    * onContextItemSelected matches them.
    */
   protected static final int MENU_DEL = 0;
   protected static final int MENU_CUT = 1;
   protected static final int MENU_COPY = 2;
   protected static final int MENU_SHARE = 3;
   protected static final int MENU_COMPRESS = 4;
   protected static final int MENU_DECOMPRESS = 5;
   protected static final int MENU_RENAME = 6;
   protected static final int MENU_ATTRI = 7;
   protected static final int MENU_ADD_TO_BOOKMARK = 8;
   protected static final int MENU_REMOVE_FROM_BOOKMARK = 9;
   protected static final int MENU_SET_LEFT_WINDOW_ROOT = 10;
   protected static final int MENU_SET_RIGHT_WINDOW_ROOT = 11;
   protected static final int MENU_RECOMMEND_APP = 12;

   public static final String TAG = "FileBrowser";

   /**
    * One clipboard shared by every instance. In edit mode it holds the marked files. After copy or
    * cut it holds the files to paste, with operation 1 for copy and 2 for cut as set in onCopy and
    * onCut.
    */
   protected static FileClipBoard mFileClipBoard = FileClipBoard.getInstance();

   /**
    * Snapshot of the listed files, taken when edit mode is entered from anywhere other than the
    * plain browser.
    */
   protected List<File> mFilesToEdit;

   /**
    * Absolute path of the directory to re-list in edit mode. doCommand sets it in browse mode, and
    * gotoEditMode sets it to null for other sources.
    */
   protected String mDirToEdit = "";

   public boolean mShowCompressFileMessage;

   /**
    * One-shot flag that makes browseDirContent re-list even when the directory and its timestamp
    * have not changed. browseDirContent clears it once it goes ahead.
    */
   protected boolean mForceBrowseDirContent;

   /**
    * True while a listing worker runs. updateContent honours mStop only while it is set,
    * onWindowShow skips its refresh check, and onDestroy dismisses the wait dialog.
    */
   protected boolean mBrowseToThreadFlag = false;

   /**
    * Set to the picked file's Uri just before finish when the activity runs as a content picker.
    */
   public Uri mGetContentData;

   private boolean mRemoveSearchLocHistory;

   /**
    * Last scroll state reported by the list, -1 before any scroll. It is kept only to notice when
    * a fling ends.
    */
   protected int mScrollState = -1;

   /**
    * Time of the back press that showed the "press back again" toast. quitApp compares it with the
    * current time.
    */
   protected long exitTime;

   public String mPathToSearch;

   protected TextView mWarning;
   protected LocationHistory mLocHistory = new LocationHistory();

   /**
    * Created during field initialization, so it is bound to the looper of the thread that
    * constructs the activity.
    */
   public BrowserHandler mBrowserHandler = new BrowserHandler(Looper.myLooper());
   public TextView mLocation;

   public int mCurMode = MODE_BROWSE;

   /**
    * The mode in effect before edit mode was entered. Cancel, copy and cut read it to know whether
    * to return to a search rather than a folder, and initBrowseMode resets it.
    */
   public int mModeBeforeEdit = MODE_BROWSE;

   /**
    * Picker mode hides the options menu, filters the listing through mFileFilter, returns a tapped
    * file instead of opening it, and makes back finish at once.
    */
   protected boolean mIsGetContent;

   /**
    * First visible row when edit mode was entered. showContent scrolls back to it so the list
    * keeps its place.
    */
   protected int mFirstListItem = 0;

   /**
    * Root passed in through the intent. getRootDir falls back to external storage while this is
    * null.
    */
   protected String mRootDir;

   @Override
   public boolean isBrowseMode() {
      return mCurMode == MODE_BROWSE;
   }

   @Override
   public boolean isEditMode() {
      return mCurMode == MODE_EDIT;
   }

   @Override
   public boolean isSearchMode() {
      return mCurMode == MODE_SEARCH;
   }

   public boolean isCategoryMode() {
      return mCurMode == MODE_CATEGORY;
   }

   /**
    * The directory being shown. It is null in search mode, and the listing workers read and write
    * it.
    */
   public File mCurDir = null;

   protected CommandBar mCommandBar;
   protected CommandParam mCommandParam = new CommandParam();

   public ListView mFileList;
   /**
    * Set by showError and cleared by showContent. While it is set, back leaves the app instead of
    * walking the history.
    */
   protected boolean mInError;

   protected FileItemListAdapter mAdapter;
   /**
    * Modification time of mCurDir at the last listing. browseDirContent and onWindowShow compare
    * it with the disk to decide whether to re-list.
    */
   protected long mLastModifedTime = 0;
   /**
    * Adapter position of the row last long-pressed. The rename result uses it to update that row
    * in place.
    */
   protected int mSelectedPos = -1;

   /**
    * The running listing worker, or null. The result handlers set it back to null, and the timer
    * task and wait dialog check it.
    */
   protected BrowseThread mBrowseToThread;

   /**
    * Absolute path of the row to scroll to on the next restoreDirLastState. It is used once and
    * then cleared.
    */
   protected String mFileToBeVisible;

   public void setFileToBeVisible(String file) {
      mFileToBeVisible = file;
   }

   /**
    * Current rows. updateContent replaces the whole list rather than editing it, and showContent
    * hands the new list to the adapter.
    */
   protected List<FileItem> mContent = new ArrayList<FileItem>();

   protected SearchThread mSearchThread;

   protected String mSearchStr;

   /**
    * Built only in picker mode when a specific MIME type is requested. It is applied in
    * browseContent.
    */
   protected FileFilter mFileFilter;

   protected StorageManager mStorageManager;

   protected ProgressDialog mSearchingProgressDialog;
   protected ProgressDialog mProgressDialog;
   protected FileBrowserHelper mHelper;

   /**
    * Picks synchronous or threaded listing from a cached item count. A missing count (-1) or more
    * than 700 items uses a worker behind the modal wait dialog. For example, a cached 500 lists at
    * once, while an uncached folder always goes to the thread.
    */
   protected void editDir(File dir) {
      int count = -1;
      Object obj = FileInfoCache.getFileInfo(dir, "file_amount_in_folder");
      if (obj != null) {
         count = (Integer) obj;
      }
      if (-1 == count || count > 700) {
         mBrowseToThreadFlag = true;
         mProgressDialog.show();
         // The worker sets mCurDir and mContent off the UI thread. Posting the result lets the
         // handler call showContent on the UI thread.
         mBrowseToThread = new BrowseThread(this) {
            @Override
            public void run() {
               if (dir != null) {
                  File[] disData = dir.listFiles();
                  mCurDir = dir;
                  updateContent(disData);
                  if (null != mBrowseToThread) {
                     mBrowseToThread.onBrowseToResult();
                  }
                  if (mProgressDialog != null) {
                     mProgressDialog.dismiss();
                  }
               }
            }
         };
         mBrowseToThread.start();
      } else {
         File[] disData = dir.listFiles();
         mCurDir = dir;
         mBrowseToThreadFlag = false;
         updateContent(disData);
         showContent();
      }
   }

   /**
    * Same split as editDir, but based on the length of the supplied list. More than 700 files are
    * converted on a worker, and fewer are converted and shown directly.
    */
   protected void editFiles(List<File> files) {
      if (files != null) {
         File[] filesToOpen = new File[files.size()];
         filesToOpen = files.toArray(filesToOpen);
         if (filesToOpen.length > 700) {
            final File []files2 = filesToOpen;;
            mBrowseToThreadFlag = true;
            mProgressDialog.show();
            mBrowseToThread = new BrowseThread(this) {
               @Override
               public void run() {
                  updateContent(files2);
                  if (null != mBrowseToThread) {
                     mBrowseToThread.onBrowseToResult();
                  }
                  if (mProgressDialog != null) {
                     mProgressDialog.dismiss();
                  }
               }
            };
            mBrowseToThread.start();
         } else {
            mBrowseToThreadFlag = false;
            updateContent(filesToOpen);
            showContent();
         }
      }
   }

   protected void gotoEditMode() {
      // The previous mode and the scroll position are recorded before anything else changes. They
      // are needed to return to a search and to keep the list in place.
      mModeBeforeEdit = mCurMode;
      mCurMode = MODE_EDIT;
      mFirstListItem = mFileList.getFirstVisiblePosition();

      // Registered so that marking or unmarking files refreshes the command bar while editing.
      // onPause removes it.
      FileClipBoard.setOnValidChangeListener(validChangeListener);
      // 0: edit requested from the browser
      if (mEditRequestFrom == 0) {
         mFilesToEdit = null;
         mPathToSearch = null;
      } else {
         mFilesToEdit = new ArrayList<File>();
         for (FileItem it : mContent) {
            mFilesToEdit.add(it.getFile());
         }
         mDirToEdit = null;
         // 1: edit requested from the search result
         if (mEditRequestFrom != 1) {
            mPathToSearch = null;
         }
      }
      // In edit mode a tap toggles a file's mark instead of opening it. initBrowseMode and
      // browseContent put back the browse listener.
      mFileList.setOnItemClickListener(mEditModeFileListItemClickListener);

      if (mEditRequestFrom == 0) {
         if (mDirToEdit != null) {
            final File dir = new File(mDirToEdit);
            if (dir != null && dir.isDirectory()) {
               editDir(dir);
            } else {
               Log.e(TAG, "mDirToEdit is not dir in onResume");
            }
         } else {
            Log.e(TAG, "mDirToEdit is null");
         }
      } else {
         if (mFilesToEdit != null) {
            editFiles(mFilesToEdit);
         }
      }
   }

   /*********************************************************************************
    * Activity functions
    *********************************************************************************/
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // In picker mode no menu is inflated, but returning true still lets the framework show the
      // (empty) options menu.
      if (!mIsGetContent) {
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.fmenu, menu);
      }
      return true;
   }

   /**
    * A search request searches external storage for the given text. Otherwise the intent sets up
    * picker mode and its type filter, then opens the requested directory after checking storage
    * state, existence and access.
    */
   protected void initDataFromIntent(Intent intent) {
      if (intent != null) {
         if (intent.getBooleanExtra("_request_search_", false)) {
            // when go to this activity from
            // search
            mSearchRequested = true;
            // A search started from an intent always starts at the external storage root, whatever
            // directory would otherwise be shown.
            mPathToSearch = Environment.getExternalStorageDirectory().getAbsolutePath();
            String searchText = intent.getStringExtra("_search_text_");
            if (searchText != null && searchText.length() != 0) {
               if (FileUtil.isNameUseable(searchText, false)) {
                  mSearchStr = searchText;
                  runSearch();
                  // The search entry (type 2: path plus query) is pushed after the search starts,
                  // so back can rerun it later.
                  mLocHistory.pushLoc(new Location(2, mPathToSearch, mSearchStr));
                  mRemoveSearchLocHistory = true;
               } else {
                  Toast.makeText(this, R.string.namebad, Toast.LENGTH_SHORT).show();
               }
            } else {
               Toast.makeText(this, R.string.edithint, Toast.LENGTH_SHORT).show();
            }
         } else {
            String action = intent.getStringExtra("_action_");
            if (action != null && action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT)) {
               mIsGetContent = true;
            } else {
               mIsGetContent = false;
            }
            if (mIsGetContent) {
               String type = intent.getStringExtra("_data_type_");
               if (type == null || type.equalsIgnoreCase("*/*")) {
                  type = null;
               } else {
                  type = intent.getType();
               }
               if (type != null && type.length() > 0) {
                  final Pattern regEx = Pattern.compile(type);
                  mFileFilter = new FileFilter() {

                     @Override
                     public boolean accept(File pathname) {
                        boolean result = true;
                        String filetype = FileUtil.getMimeTypeOfFile(pathname);
                        if (filetype == null) {
                           filetype = "unknown file";
                        }
                        if (!pathname.isDirectory()) {
                           if (pathname.isFile()) {
                              Matcher match = regEx.matcher(filetype);
                              result = match.find();
                           } else {
                              result = false;
                           }
                        }
                        return result;
                     }
                  };
               }
            }
            // when go to this activity through other activity
            final String mstrInitDir = intent.getStringExtra("_DIR_TO_BROWSE_");
            mRootDir = intent.getStringExtra("_ROOT_DIR_");
            Log.d(TAG, "Init dir is " + mstrInitDir);
            // With no start directory given, the listing starts directly, with nothing pushed to
            // the history.
            if (mstrInitDir == null) {
               browseContent(true);
            } else {
               File initDir = new File(mstrInitDir);
               // Checks run in this order: storage not valid (the status text selects a message),
               // path missing, path not allowed for the user, then a file path is replaced by its
               // parent. Only the last case lists anything, and it records the directory in the
               // history.
               if (!mStorageManager.isInValidStorage(initDir)) {
                  String state = mStorageManager.getStorageStatus(initDir);
                  if (state != null && state.length() != 0) {
                     if (state.equals("unmountable")) {
                        showError(getString(R.string.sd_corrupted));
                     } else if (state.equals("unmounted")) {
                        showError(getString(R.string.sd_unmounted));
                     } else if (state.equals("bad_removal")) {
                        showError(getString(R.string.sd_bad_removal));
                     } else if (state.equals("nofs")) {
                        showError(getString(R.string.sd_nofs));
                     } else if (state.equals("checking")) {
                        showError(getString(R.string.sd_disk_checking));
                     } else if (state.equals("removed")) {
                        showError(getString(R.string.sd_removed));
                     } else if (state.equals("shared")) {
                        showError(getString(R.string.sd_shared));
                     } else {
                        Log.e(TAG, "unknown state");
                     }
                  } else {
                     showError(getString(R.string.fb_msg_cannot_get_storage_state));
                  }
               } else if (!initDir.exists()) {
                  showError(getString(R.string.fb_msg_nonexistent_dir));
               } else if (!Const.isForUser(initDir)) {
                  showError(getString(R.string.fb_msg_no_right_to_browse)
                        + initDir.getAbsolutePath());
               } else {
                  if (initDir.isFile()) {
                     initDir = initDir.getParentFile();
                  }
                  browseDirContent(initDir, true, true);
               }
            }
         }
      }

   }

   /**
    * Returns true only when the path exists. Any exception from building or checking the File is
    * logged and gives false.
    */
   boolean isPathValid(String path) {
      boolean result = false;
      try {
         File file = new File(path);
         if (file.exists()) {
            result = true;
         }
      } catch (Exception e) {
         Log.e(TAG, e.toString());
      }
      return result;
   }

   /**
    * Restores the saved history and reopens its current entry by type: 0 is the root folder, 1 a
    * folder, 2 a search rerun from path and query. An empty history calls quitApp, which outside
    * picker mode only shows the back-again toast on its first call, because exitTime is still 0.
    */
   protected void initDataFromBundle(Bundle icicle) {
      if (icicle != null) {
         mLocHistory.getHistoryFromBundle(icicle);
         Location loc = mLocHistory.getCurLoc();
         if (loc == null) {
            quitApp();
         } else if (loc.getType() == 0) {
            File root = new File(loc.getData());
            browseDirContent(root, false, true);
         } else if (1 == loc.getType()) {
            if (loc.getData() != null) {
               final File file = new File(loc.getData());
               if (file != null && file.isDirectory()) {
                  browseDirContent(file, false, true);
               } else {
                  Log.e(TAG, "wrong data for folder in initDataFromBundle");
               }

            }
         } else if (2 == loc.getType()) {
            if (loc.getData() != null && loc.getExtra() != null) {
               mPathToSearch = loc.getData();
               mSearchStr = loc.getExtra();
               runSearch();
            } else {
               Log.e(TAG, "data or extra is null for search in initDataFromBundle");
            }
         }
      }
   }

   /**
    * Each dialog is built once per id through the managed-dialog API. The search dialog is reset
    * on every showing by onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      if (id == DIALOG_QUIT) {
         View v = getLayoutInflater().inflate(R.layout.quit, null);
         TextView msg = (TextView) v.findViewById(R.id.msg);
         msg.setText(String.format(getString(R.string.quit_msg), getString(R.string.app_name)));
         CheckBox disableConfirm = (CheckBox) v.findViewById(R.id.disableQuitConfirm);
         // The checkbox needs no live handling. Its state is read from the dialog when OK is
         // pressed.
         disableConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
         });
         dialog = new MyAlertDialog.MyBuilder(this).setTitle(R.string.remind).setView(v).setPositiveButton(
               R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                     Dialog dlg = (Dialog) dialog;
                     CheckBox disableConfirm = (CheckBox) dlg.findViewById(R.id.disableQuitConfirm);
                     if (disableConfirm.isChecked()) {
                        // Ticking the box stores the choice in FMBaseConfig before the activity
                        // finishes.
                        FMBaseConfig.me().setDiableQuitConfirm(true);
                     }
                     finish();
                  }
               }).setNegativeButton(R.string.alert_dialog_cancel,
               new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                  }
               }).create();
      } else if (id == DIALOG_SEARCH) {
         View v = getLayoutInflater().inflate(R.layout.dlg_content_search, null);
         MyAlertDialog dlg = new MyAlertDialog.MyBuilder(this).setTitle(R.string.search_file)
               .setView(v).setPositiveButton(R.string.alert_dialog_ok,
                     new DialogInterface.OnClickListener() {
                        // The "local" radio button limits the search to the current directory.
                        // Otherwise onSearch searches from the root. The query is trimmed before
                        // validation.
                        public void onClick(DialogInterface dialog, int whichButton) {
                           Dialog dlg = (Dialog) dialog;
                           boolean bLocal = false;
                           RadioButton searchLocal = (RadioButton) dlg.findViewById(R.id.searchLocal);
                           if (searchLocal != null) {
                              if (searchLocal.isChecked()) {
                                 bLocal = true;
                              }
                           }
                           EditText edit = (EditText) dlg.findViewById(R.id.query);
                           onSearch(edit.getText().toString().trim(), bLocal);
                        }
                     }).setNegativeButton(R.string.alert_dialog_cancel,
                     new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                     }).create();
         // Opens the soft keyboard with the dialog so the query can be typed at once.
         dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
         dialog = dlg;
      } else if (id == DIALOG_NEW_TYPE) {
         // Row 0 creates a folder. Any other row's index goes unchanged to mHelper.onNewFile as
         // the file kind.
         dialog = new MyAlertDialog.MyBuilder(this).setTitle(R.string.select_new_type).setSingleChoiceItems(
               R.array.new_type, 0, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                     if (whichButton == 0) {
                        onNewFolder();
                     } else {
                        mHelper.onNewFile(whichButton);
                     }
                     dialog.dismiss();
                  }
               }).create();
      } else if (id == DIALOG_ABOUT) {
         dialog = new MyAlertDialog.MyBuilder(this).setTitle(R.string.about).setView(
               getLayoutInflater().inflate(R.layout.about, null)).setNegativeButton(
               R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                  }
               }).create();
      } else if (id == DIALOG_SORT) {
         // Choosing a row only records a pending index. Ascend or Descend sets the direction and
         // applies it. For example, choosing row 2 and then Descend gives mSortBy=2,
         // mAscending=false and a refresh. Closing without a button leaves the choice pending
         // until the next button press.
         dialog = new MyAlertDialog.MyBuilder(this).setTitle(R.string.sortmethod).setNegativeButton(
                  org.welsalor.fmbase.R.string.sort_descend, new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        mAscending = false;
                        onSortInfoChanged();
                     }
                  }).setPositiveButton(org.welsalor.fmbase.R.string.sort_ascend,
                  new DialogInterface.OnClickListener() {
                     
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        mAscending = true;
                        onSortInfoChanged();
                     }
                  }).setSingleChoiceItems(org.welsalor.fmbase.R.array.sort_type, mSortBy,
                        new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int whichButton) {
                              mCurrentSelectedSortBy = whichButton;
                           }
                        }).create();
      } else {
         dialog = super.onCreateDialog(id);
      }
      return dialog;
   }

   /**
    * Compares absolute paths without regard to case. It returns false when either the current
    * directory or the root is null.
    */
   protected boolean isCurrentDirectoryRoot() {
      boolean result = false;
      if (mCurDir != null && getRootDir() != null) {
         result = mCurDir.getAbsolutePath().equalsIgnoreCase(getRootDir().getAbsolutePath());
      }
      return result;
   }
   
   /**
    * The local/global choice appears only when the current directory has entries and is not the
    * root, and local is then pre-selected. The query field is cleared on every showing.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      if (id == DIALOG_SEARCH) {
         RadioGroup group = (RadioGroup) dialog.findViewById(R.id.searchGroup);
         if (!isCurrentDirectoryEmpty() && !isCurrentDirectoryRoot()) {
            group.setVisibility(View.VISIBLE);
            RadioButton searchLocal = (RadioButton) dialog.findViewById(R.id.searchLocal);
            searchLocal.setChecked(true);
         } else {
            group.setVisibility(View.GONE);
         }
         EditText edit = (EditText) dialog.findViewById(R.id.query);
         edit.setText("");
      }
      super.onPrepareDialog(id, dialog);
   }

   /**
    * Applies any pending sort index, then forces a re-list so the new order is used even when the
    * directory has not changed. From search mode, refreshContent reruns the search instead.
    */
   protected void onSortInfoChanged() {
      if (mCurrentSelectedSortBy != -1) {
         mSortBy = mCurrentSelectedSortBy;
         mCurrentSelectedSortBy = -1;
      }
      mForceBrowseDirContent = true;
      refreshContent();
   }

   /**
    * The order matters. FileUtil gets its context first, the wait dialog exists before any listing
    * can use it, the history is configured and emptied before it is restored, and the views exist
    * before initData lists into mFileList.
    */
   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      FileUtil.setAppContext(getApplicationContext());
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage(getString(R.string.waiting));
      mProgressDialog.setCancelable(false);
      mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            // Dismissing the wait dialog in any way, including from the worker itself, sets the
            // stop flag that updateContent polls.
            if (mBrowseToThread != null) {
               mBrowseToThread.toStop();
            }
         }
      });

      if (FMBaseConfig.me().isShowThumbnail()) {
         ThumbnailService.initialize(this);
      }

      mStorageManager = StorageManager.me(this);

      // History changes are reported to a LocationUpdater for this activity. showContent calls
      // mLocHistory.update() after each listing.
      mLocHistory.setOnHistoryUpdatedListener(new LocationUpdater(this));
      mLocHistory.setUpdateAtOnce(false);
      mLocHistory.clearAll();
      mHelper = new FileBrowserHelper(this);

      setupView();

      initData(icicle);
   }

   /**
    * The subclass hook runs first. Saved state is used in preference to the launching intent, so a
    * recreated activity returns to its last location.
    */
   protected void initData(Bundle icicle) {
      beforeInitData();

      if (icicle != null) {
         initDataFromBundle(icicle);
      } else {
         initDataFromIntent(getIntent());
      }
   }

   protected void setupView() {
      initListView();
   }

   /**
    * Wires the list, the empty-message view, the command bar and the listeners. The command bar
    * sends its commands back to doCommand.
    */
   protected void initListView() {
      setContentView(R.layout.file_list);
      getWindow().getDecorView().setBackgroundColor(FMBaseConfig.me().getBackgroundColor());
      mLocation = (TextView) findViewById(R.id.location);
      mWarning = (TextView) findViewById(R.id.emptyMessage);
      mCommandBar = (CommandBar) findViewById(R.id.commandBar);
      mCommandBar.setCommandHandler(this);
      mFileList = (ListView) findViewById(R.id.fileList);
      FileUtil.setListViewDivider(mFileList);
      mFileList.setFastScrollEnabled(true);
      mFileList.setVerticalScrollBarEnabled(false);
      mFileList.setEmptyView(findViewById(R.id.empty));
      TextView messageView = (TextView) findViewById(R.id.emptyMessage);
      messageView.setTextColor(FMBaseConfig.me().getTextColor());

      mFileList.setOnScrollListener(new AbsListView.OnScrollListener() {
         public void onScroll(AbsListView view, int firstVisibleItem,
               int visibleItemCount, int totalItemCount) {

         }

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            mAdapter.setScrollState(scrollState);
            if ((AbsListView.OnScrollListener.SCROLL_STATE_FLING == mScrollState)
                  && (AbsListView.OnScrollListener.SCROLL_STATE_FLING != scrollState)) {
               mAdapter.notifyDataSetChanged();
            }
            mScrollState = scrollState;
         }
      });

      // Starts with the browse listener and enables long-press context menus on rows.
      mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
      registerForContextMenu(mFileList);
   }

   /**
    * Hook for subclasses, run before any data is loaded. It does nothing here.
    */
   protected void beforeInitData() {

   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      Log.i(TAG, "==> onRetainNonConfigurationInstance");
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      // Saves the navigation history so initDataFromBundle can restore the same location.
      mLocHistory.putHistoryToBundle(outState);
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Removed while paused because the clipboard is static and would otherwise refresh the
      // command bar of an activity that is not visible. onResume registers it again.
      FileClipBoard.setOnValidChangeListener(null);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // A directory changed while the activity was hidden is re-listed before the command bar is
      // refreshed.
      onWindowShow();
      FileClipBoard.setOnValidChangeListener(validChangeListener);
      if (mCommandBar != null) {
         updateCommandBar();
      }
      
      AdsManager.me().handleAds(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The wait dialog is dismissed only while a listing worker is flagged as running. Any
      // attribute worker of the helper is told to stop and then dropped.
      if (mBrowseToThreadFlag && mProgressDialog != null) {
         mProgressDialog.dismiss();
         mProgressDialog = null;
      }

      if (mHelper.mAttributeThread != null) {
         mHelper.mAttributeThread.toStop();
         mHelper.mAttributeThread = null;
      }
   }

   // ctx menu
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
      // No context menu is built in edit mode. Files get copy, cut, send, rename, delete, compress
      // or decompress, properties and a bookmark toggle. Directories get the same set minus send
      // and decompress, plus the two window-root choices when supportRootSetting() allows them.
      if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
         if (!isEditMode()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            FileItem it = (FileItem) mFileList.getAdapter().getItem(info.position);
            if (it != null) {
               File file = it.getFile();
               if (file != null && file.exists()) {
                  int order = 0;
                  if (file.isFile()) {
                     // add files menu.
                     menu.add(0, MENU_COPY, order++, R.string.menu_copy);
                     menu.add(0, MENU_CUT, order++, R.string.menu_cut);
                     menu.add(0, MENU_SHARE, order++, R.string.menu_send);
                     menu.add(0, MENU_RENAME, order++, R.string.menu_rename);
                     menu.add(0, MENU_DEL, order++, R.string.menu_delete);
                     if (FileUtil.isCompressFile(file)) {
                        menu.add(0, MENU_DECOMPRESS, order++, R.string.menu_decompress);
                     } else {
                        menu.add(0, MENU_COMPRESS, order++, R.string.menu_compress);
                     }
                     menu.add(0, MENU_ATTRI, order++, R.string.menu_disattri);
                     if (BookmarkDao.me().isExisted(file.getAbsolutePath())) {
                        menu.add(0, MENU_REMOVE_FROM_BOOKMARK, order++, R.string.menu_remove_bookmard);
                     } else {
                        menu.add(0, MENU_ADD_TO_BOOKMARK, order++, R.string.menu_add_bookmard);
                     }
                  } else if (file.isDirectory()) {
                     // add directory menu
                     menu.add(0, MENU_COPY, order++, R.string.menu_copy);
                     menu.add(0, MENU_CUT, order++, R.string.menu_cut);
                     menu.add(0, MENU_RENAME, order++, R.string.menu_rename);
                     menu.add(0, MENU_DEL, order++, R.string.menu_delete);
                     menu.add(0, MENU_COMPRESS, order++, R.string.menu_compress);
                     menu.add(0, MENU_ATTRI, order++, R.string.menu_disattri);
                     if (BookmarkDao.me().isExisted(file.getAbsolutePath())) {
                        menu.add(0, MENU_REMOVE_FROM_BOOKMARK, order++, R.string.menu_remove_bookmard);
                     } else {
                        menu.add(0, MENU_ADD_TO_BOOKMARK, order++, R.string.menu_add_bookmard);
                     }
                     if (supportRootSetting()) {
                        menu.add(0, MENU_SET_LEFT_WINDOW_ROOT, order++, R.string.left_window_root);
                        menu.add(0, MENU_SET_RIGHT_WINDOW_ROOT, order++, R.string.right_window_root);
                     }
                  }
               } else {
                  Log.e(TAG, "invalid file in onCreateContextMenu");
               }
            }
         }
      }
      super.onCreateContextMenu(menu, v, menuInfo);
   }
   
   /**
    * Hook that decides whether directory menus offer the left/right window root choices. It
    * returns true here.
    */
   protected boolean supportRootSetting() {
      return true;
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      if (info != null) {
         FileItem it = (FileItem) mFileList.getAdapter().getItem(info.position);
         // The row position is kept so the rename result can update this row in place.
         mSelectedPos = info.position;

         if (it == null) {
            Log.e(TAG, "it is null in onContextItemSelected");
         } else {
            File file = it.getFile();
            if (file != null && file.exists()) {
               switch (item.getItemId()) {
                  case MENU_COPY:
                     onCopy(file);
                     // Copy and cut refresh the command bar at once because the clipboard now has
                     // something to paste.
                     updateCommandBar();
                     break;
                  case MENU_DEL:
                     mHelper.onDelete(file);
                     break;
                  case MENU_CUT:
                     onCut(file);
                     updateCommandBar();
                     break;
                  case MENU_SHARE:
                     onSend(file);
                     break;
                  case MENU_COMPRESS:
                     mHelper.onCompress(file);
                     break;
                  case MENU_DECOMPRESS:
                     mHelper.onDecompress(file);
                     break;
                  case MENU_RENAME:
                     mHelper.onRename(file);
                     break;
                  case MENU_ATTRI:
                     mHelper.onAttri(file);
                     break;
                  case MENU_ADD_TO_BOOKMARK:
                     BookmarkDao.me().add(file.getAbsolutePath());
                     // Each bookmark change also sets the refresh-bookmark flag in FMBaseConfig.
                     FMBaseConfig.me().setRefreshBookmark(true);
                     Toast.makeText(this, R.string.add_bookmark_success,
                           Toast.LENGTH_SHORT).show();
                     break;
                  case MENU_REMOVE_FROM_BOOKMARK:
                     BookmarkDao.me().delete(file.getAbsolutePath());
                     FMBaseConfig.me().setRefreshBookmark(true);
                     onBookmarkRemoved();
                     break;
                  case MENU_SET_LEFT_WINDOW_ROOT:
                     FMBaseConfig.me().setLeftWindowRootDir(file.getAbsolutePath());
                     Toast.makeText(this, R.string.set_root_success, Toast.LENGTH_SHORT).show();
                     break;
                  case MENU_SET_RIGHT_WINDOW_ROOT:
                     FMBaseConfig.me().setRightWindowRootDir(file.getAbsolutePath());
                     Toast.makeText(this, R.string.set_root_success, Toast.LENGTH_SHORT).show();
                     break;
                  default:
                     break;
               }
            } else {
               Log.e(TAG, "invalid file in onContextItemSelected");
            }
         }
      }
      return super.onContextItemSelected(item);
   }

   /**
    * Refreshes the command bar whenever the clipboard reports that its validity changed.
    */
   protected FileClipBoard.OnValidChangeListener validChangeListener = new FileClipBoard.OnValidChangeListener() {
      @Override
      public boolean onValidChanged(boolean bValid) {
         updateCommandBar();
         return false;
      }
   };

   protected void updateCommandBar() {
      if (mCommandBar != null) {
         // A true result from CommandBar.update hides the bar, and false shows it.
         boolean ret = mCommandBar.update(this);
         mCommandBar.setVisibility(ret ? View.GONE : View.VISIBLE);
      }
   }

   protected void onBookmarkRemoved() {
      Toast.makeText(this, R.string.remove_bookmark_success,
            Toast.LENGTH_SHORT).show();
   }

   /**
    * In picker mode, back finishes at once and releases the thumbnail service. Otherwise two
    * presses within 2000 ms are needed. For example, a press at t shows the toast, a press at
    * t+1500 finishes, and a press at t+2500 shows the toast again.
    */
   protected void quitApp() {
      if (this.mIsGetContent) {
         ThumbnailService.release();
         finish();
      } else {
         if (System.currentTimeMillis() - exitTime > 2000L) {
            Toast.makeText(this, R.string.back_again, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
         } else {
            finish();
         }
      }
   }

   /**
    * Removing the adapter lets the list's empty view show the message. Unlike showInfo, this also
    * sets the error flag that changes back handling.
    */
   protected void showError(String msg) {
      mWarning.setText(msg);
      mInError = true;
      mFileList.setAdapter(null);
   }

   protected void showInfo(String msg) {
      mWarning.setText(msg);
      mFileList.setAdapter(null);
      updateCommandBar();
   }

   /**
    * Records the directory's current timestamp after mContent was changed by hand. The next
    * browseDirContent then treats the listing as current and shows it without reading the disk
    * again.
    */
   protected void updateTimeStamp() {
      if (mCurDir != null) {
         mLastModifedTime = mCurDir.lastModified();
      }
   }

   protected int getEmptyContentMsg() {
      return R.string.not_found;
   }

   /**
    * Builds the adapter on the first call and only swaps its items afterwards. It then sets the
    * display flags, restores the scroll position and refreshes the command bar. An empty list
    * shows the subclass's empty message instead.
    */
   protected void showContent() {
      // The history is told to update before any branch, so it runs even when the listing is
      // empty.
      mLocHistory.update();
      mInError = false;
      if (mContent.isEmpty()) {
         showInfo(getString(getEmptyContentMsg()));
      } else {
         if (mAdapter == null) {
            mAdapter = new FileItemListAdapter(this, mContent, new Handler(
                  Looper.myLooper()));
            mAdapter
                  .setOnMarkedAllListener(new FileItemListAdapter.onMarkedAllListener() {

                     @Override
                     public boolean onMarkedAllChanged(boolean bMarkedAll) {
                        updateMarkedAllButton(bMarkedAll);
                        return false;
                     }

                     @Override
                     public boolean onIsEmptyChanged(boolean bEmpty) {
                        updateOpButton(bEmpty);
                        return false;
                     }
                  });
         } else {
            mAdapter.setItems(mContent);
         }
         mAdapter.setShowFlag(isEditMode(), isShowPath(), isShowSize(), isShowTime());
         // Search rows show paths, shortened by the adapter to 20, while -1 leaves other modes
         // unshortened.
         mAdapter.setMaxPathLength(isSearchMode() ? 20 : -1);

         if (!isEditMode() && mEditRequestFrom != 3
               && mEditRequestFrom != 2) {
            // Adapter sorting is skipped in edit mode and when mEditRequestFrom is 2 or 3.
            mAdapter.setSortBy(mSortBy);
         }               
         mFileList.setAdapter(mAdapter);

         // Edit mode scrolls back to the row recorded by gotoEditMode. Other modes use the pending
         // file or the saved location position.
         if (isEditMode()) {
            mFileList.setSelection(mFirstListItem);
         } else {
            restoreDirLastState();
         }
      }
      updateCommandBar();
   }

   protected boolean isShowTime() {
      return true;
   }

   protected boolean isShowSize() {
      return false;
   }

   protected boolean isShowPath() {
      return isSearchMode();
   }

   /**
    * A null array, as listFiles returns for an unreadable directory, leaves mContent unchanged.
    * Otherwise the items are split, directories listed before files, and each group sorted with
    * the current sort settings. For example, [b.txt, dirX, a.txt] gives dirX, then the two files
    * in comparator order.
    */
   protected void updateContent(File[] disData) {
      if (disData != null) {
         ArrayList<FileItem> dirs = new ArrayList<FileItem>();
         ArrayList<FileItem> files = new ArrayList<FileItem>();
         for (File f : disData) {
            // The stop flag is checked only for the current listing worker, so a dismissed wait
            // dialog cuts the list short here.
            if (mBrowseToThreadFlag && mBrowseToThread != null
                  && mBrowseToThread.mStop) {
               break;
            }
            FileItem fi = FileUtil.createFileItem(this, f);
            // createFileItem can return null, and those entries are left out of both groups.
            if (fi != null) {
               if (f.isDirectory()) {
                  dirs.add(fi);
               } else {
                  files.add(fi);
               }
            }
         }

         // The comparator is skipped only for edit listings whose request source is 2, which keep
         // the order they arrived in.
         if (!isEditMode() || mEditRequestFrom != 2) {
            Comparator<FileItem> cmp = FileComparatorFactory.createComparator(this, mSortBy, mAscending);
            if (cmp != null) {
               Collections.sort(dirs, cmp);
               Collections.sort(files, cmp);
            }
         }

         // mContent is replaced by a new list, so the adapter keeps its current list until
         // showContent hands it the new items.
         List<FileItem> content = new ArrayList<FileItem>();
         content.addAll(dirs);
         content.addAll(files);
         mContent = content;
      }
   }

   /**
    * Starts FileMan with the given bundle. The action code returns as requestCode in
    * onActivityResult, whose cases handle copy, cut, delete, rename, compress, decompress, new
    * file or folder, and search.
    */
   public void callFileManDoAction(Bundle bundle, int action) {
      Intent intent = new Intent();
      intent.setClass(this, FileMan.class);
      intent.putExtras(bundle);
      this.startActivityForResult(intent, action);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The history is first restored from the result intent, and a leftover edit-mode selection
      // is cleared before the result is handled.
      mLocHistory.getHistoryFromIntent(data);

      if (isEditMode() && !mFileClipBoard.isEmpty()) {
         mFileClipBoard.clear();
      }
      switch (requestCode) {
         case 1: // copy
            Log.i(TAG, "==> Constant._COPY");
            // After a copy the directory is re-listed whatever the result code, and the clipboard
            // is emptied.
            browseDirContent(mCurDir, false, true);
            mFileClipBoard.clear();
            break;
         case 2: // cut
            switch (resultCode) {
               case RESULT_OK:
                  if (!mFileClipBoard.isEmpty()) {
                     mFileClipBoard.clear();
                  }
                  browseDirContent(mCurDir, false, true);
                  // A successful move can change stored paths, so the history and bookmark tables
                  // are refreshed and the modified flag is set.
                  HistoryDao.me().updateAll();
                  BookmarkDao.me().updateAll();
                  mFileClipBoard.clear();

                  FMBaseConfig.me().setModifiedFlag(true);
                  break;
            }
            break;
         case 3: // delete
            // A delete always re-lists (or reruns the search) and shows the success toast,
            // whatever the result code.
            refreshContent();
            Toast.makeText(this, R.string.delete_file_success,
                  Toast.LENGTH_LONG).show();
            HistoryDao.me().updateAll();
            BookmarkDao.me().updateAll();
            FMBaseConfig.me().setModifiedFlag(true);
            break;
         case 4: // rename
            Log.i(TAG, "==> back from rename");
            switch (resultCode) {
               case RESULT_OK:
                  String newPath = data.getStringExtra("NEW_FILE");
                  Log.i(TAG, "the new name is " + newPath);
                  File newFile = new File(newPath);
                  if (newFile != null && newFile.exists()) {
                     Log.i(TAG, "redirect the current item");
                     mFileToBeVisible = newPath;
                     // The long-pressed row is pointed at the new file in place, and
                     // restoreDirLastState then scrolls to it through mFileToBeVisible.
                     if (-1 != mSelectedPos) {
                        FileItem it = (FileItem) mFileList.getAdapter().getItem(
                              mSelectedPos);
                        if (it != null) {
                           it.redirect(this, newFile);
                        }
                        mAdapter.notifyDataSetChanged();
                     }
                     restoreDirLastState();
                  } else {
                     Log.i(TAG, "can not get new file after rename");
                  }
                  HistoryDao.me().updateAll();
                  BookmarkDao.me().updateAll();
                  FMBaseConfig.me().setModifiedFlag(true);
                  break;
            }
            break;
         case 5: // compress
            Log.i(TAG, "back after compress file");
            if (RESULT_OK == resultCode) {
               String newPath = data.getStringExtra("NEW_FILE");
               if (newPath == null) {
                  Log.e(TAG, "newPath in bundle is null in onActivityResult");
               } else {
                  File newFile = new File(newPath);
                  if (newFile == null || !newFile.exists()) {
                     Log.e(TAG, "newPath is invalid in onActivityResult");
                     break;
                  }
                  boolean bExisted = false;
                  // The new archive is added only when it is not already listed. In the main
                  // window (type 1) it is appended and the timestamp recorded so showContent can
                  // show it without re-listing. Other window types re-list.
                  for (FileItem it : mContent) {
                     if (it.getFile().equals(newFile)) {
                        bExisted = true;
                        break;
                     }
                  }
                  if (!bExisted) {
                     mFileToBeVisible = newFile.getAbsolutePath();
                     Drawable drawable = FileUtil.getDefaultIconForFile(this, newFile);
                     if (getWindowType() == 1) {
                        mContent.add(new FileItem(drawable, newFile,
                              FileUtil.getFileTypeString(this, newFile)));
                        updateTimeStamp();
                        showContent();
                     } else {
                        refreshContent();
                     }
                  }

                  Toast.makeText(this, getString(R.string.new_zip_file, newPath),
                        Toast.LENGTH_LONG).show();
                  FMBaseConfig.me().setModifiedFlag(true);
               }
            }
            break;
         case 6: // decompress
            // The decompress toast is shown only when no directory is being browsed, for example
            // after a search.
            if (mCurDir == null && resultCode == RESULT_OK) {
               Toast.makeText(
                     this,
                     getString(R.string.decompress_success,
                           data.getStringExtra("toDir")), Toast.LENGTH_LONG).show();
               FMBaseConfig.me().setModifiedFlag(true);
            }
            break;
         case 8: // new file
         case 9: // new folder
            Log.i(TAG, "back after create new folder");
            if (RESULT_OK == resultCode) {
               String newPath = data.getStringExtra("NEW_FILE");
               if (newPath == null) {
                  Log.e(TAG, "newPath in bundle is null in onActivityResult");
               } else {
                  File newFile = new File(newPath);
                  if (newFile == null || !newFile.exists()) {
                     Log.e(TAG, "newPath is invalid in onActivityResult");
                     break;
                  }
                  // The new item is appended and the timestamp recorded before browseDirContent
                  // runs. Unless a re-list is forced, browseDirContent then finds the directory
                  // unchanged and shows mContent with the appended row, scrolled to it.
                  Drawable drawable = FileUtil.getDefaultIconForFile(this, newFile);
                  mContent.add(new FileItem(drawable, newFile, FileUtil.getFileTypeString(this, newFile)));
                  mFileToBeVisible = newPath;
                  updateTimeStamp();
                  browseDirContent(mCurDir, false, true);
                  FMBaseConfig.me().setModifiedFlag(true);
               }
            }
            break;
         case 7: // search
            Log.i(TAG, "==> back from search");
            switch (resultCode) {
               case RESULT_OK:
                  Log.i(TAG, "back from search ");
                  // A successful search result names a directory to open and record in the
                  // history. Cancelling reopens the current history entry: a root entry (type 0)
                  // re-lists mCurDir, and a folder entry (type 1) is opened without a new history
                  // push.
                  String path = data.getExtras().getString("destination");
                  File file = new File(path);
                  if (file == null || !file.exists() || !file.isDirectory()) {
                     Log.e(TAG, "wrong file path in the result");
                  } else {
                     browseDirContent(file, true, true);
                  }
                  break;
               case RESULT_CANCELED:
                  Location loc = mLocHistory.getCurLoc();
                  if (loc.getType() == 0) {
                     File root = new File(loc.getData());
                     if (root != null && mStorageManager != null
                           && mStorageManager.isStorageRoot(root)) {
                        Log.i(TAG, "get root");
                        mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
                        browseDirContent(mCurDir, false, true);
                     } else {
                        Log.e(TAG, "can not get root from loc data");
                     }
                  } else if (1 == loc.getType()) {
                     browseDirContent(new File(loc.getData()), false, false);
                  }
                  break;
               default:
                  Log.d(TAG, "unknown result from search");
                  break;
            }
            break;
         default:
            browseDirContent(mCurDir, false, true);
            break;
      }
      // Whatever came back, an activity still in edit mode returns to browse mode with the
      // clipboard cleared.
      if (isEditMode()) {
         gotoBrowseMode(true);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem item = menu.findItem(R.id.recommend);
      if (item != null) {
         // The recommend item is visible only while AdsManager reports offers to show.
         item.setVisible(AdsManager.me().isShowOffers());
      }
      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   public void onBackPressed() {
      onBack();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean ret;
      // Back is claimed on its first key-down and tracked, so onBack runs once on key-up. A
      // cancelled or untracked press falls through to the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         event.startTracking();
         ret = true;
      } else {
         ret = super.onKeyDown(keyCode, event);
      }
      return ret;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean ret;
      if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
         onBack();
         ret = true;
      } else {
         ret = super.onKeyUp(keyCode, event);
      }
      return ret;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;
      if (item.getItemId() == R.id.setting) {
         startActivity(new Intent(this, FMBaseActivityHelper.me().getSettingsActivityClass()));
      } else if (item.getItemId() == R.id.quit) {
         ThumbnailService.release();
         finish();
      } else if (item.getItemId() == R.id.about) {
         startActivity(new Intent(this, AboutActivity.class));
      } else if (item.getItemId() == R.id.recommend) {
         AdsManager.me().showRewardlessOffers(this);
      } else {
         result = super.onOptionsItemSelected(item);
      }
      return result;
   }

   /**
    * Edit mode cancels the edit, and error mode quits. On a root entry or an empty history the
    * subclass's onLocationBackToRoot gets first chance, and quitApp runs only if it returns false.
    * Otherwise one entry is rolled back and the new current entry is reopened without pushing. For
    * example, going back from folder /sdcard/A/B reopens folder /sdcard/A.
    */
   public void onBack() {
      if (isEditMode()) {
         onCancelEdit();
      } else if (mInError) {
         quitApp();
      } else {
         Location loc = mLocHistory.getCurLoc();
         if (loc == null) {
            if (!onLocationBackToRoot()) {
               quitApp(); 
            }
         } else if (loc.getType() == 0) {
            if (!onLocationBackToRoot()) {
                quitApp();
            }
         } else {
            mLocHistory.rollBack();
            loc = mLocHistory.getCurLoc();
            if (loc == null) {
               if (!onLocationBackToRoot()) {
                   quitApp();
                }
            } else if (loc.getType() == 0) {
               File root = new File(loc.getData());
               if (root != null && mStorageManager != null
                     && mStorageManager.isStorageRoot(root)) {
                  Log.i(TAG, "get root");
                  mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
                  // History is not pushed here because the entry was just rolled back to.
                  browseDirContent(root, false, true);
               } else {
                  Log.e(TAG, "can not get root from loc data");
               }
            } else if (1 == loc.getType()) {
               if (loc.getData() == null) {
                  Log.e(TAG, "data is null for folder in browseBack");
               } else {
                  final File file = new File(loc.getData());
                  if (file != null && file.isDirectory()) {
                     Log.i(TAG, "get file");
                     browseDirContent(file, false, true);
                  } else {
                     Log.e(TAG, "wrong data for folder in browseBack");
                  }
               }
            } else if (2 == loc.getType()) {
               if (loc.getData() != null && loc.getExtra() != null) {
                  mPathToSearch = loc.getData();
                  mSearchStr = loc.getExtra();
                  runSearch();
               } else {
                  Log.e(TAG, "data or extra is null for search in browseback");
               }
            }
         }
      }
   }

   /**
    * Scroll priority is a pending file to reveal (used once), then the first-visible position
    * saved in the current location, then the history or bookmark window's remembered position.
    */
   protected void restoreDirLastState() {
      if (mFileToBeVisible != null) {
         int pos = mAdapter.getItemPosition(mFileToBeVisible);
         mFileList.setSelection(pos);
         mFileToBeVisible = null;
      } else {
         Location loc = mLocHistory.getCurLoc();
         if (loc != null) {
            mFileList.setSelection(loc.getFirstVisiblePos());
         } else if (getWindowType() == 2) {
            // history window
            mFileList.setSelection(mLastHistorySelectPos);
         } else if (getWindowType() == 3) {
            // bookmark window
            mFileList.setSelection(mLastBookmarkSelectPos);
         }
      }
   }

   /**
    * A search needs a real current directory, so it cannot be started from search results. Local
    * searches use mCurDir. Global ones use getRootDir(), and a null root leaves the previous
    * mPathToSearch in place. Empty or unusable queries only show a toast.
    */
   protected void onSearch(String searchStr, boolean bLocal) {
      if (mCurDir == null || !mCurDir.isDirectory()) {
         Log.e(TAG, "the mfCurDir is null or not a dir");
         return;
      }

      if (bLocal) {
         mPathToSearch = mCurDir.getAbsolutePath();
      } else {
         File root = getRootDir();
         if (root != null) {
            mPathToSearch = root.getAbsolutePath();
         }
      }

      if (searchStr == null || searchStr.length() == 0) {
         Toast.makeText(this, R.string.edithint, Toast.LENGTH_SHORT).show();
      } else {
         if (FileUtil.isNameUseable(searchStr, false)) {
            mSearchStr = searchStr;
            runSearch();
            // The search entry is pushed after runSearch starts the thread, so back from the
            // results returns to this query.
            mLocHistory.pushLoc(new Location(2,
                  mPathToSearch, mSearchStr));
         } else {
            Toast.makeText(this, R.string.namebad, Toast.LENGTH_SHORT).show();
         }
      }
   }

   private boolean mSearchRequested;

   protected boolean mRootLocationPushed;

   protected int mLastBookmarkSelectPos;

   protected int mLastHistorySelectPos;


   /**
    * Cut replaces the clipboard with this single file, sets operation 2, and marks the matching
    * rows as cut.
    */
   protected void onCut(File file) {
      if (file != null && file.exists()) {
         undarkSelectedItem(false);
         mFileClipBoard.clear();
         mFileClipBoard.addFile(file);
         mFileClipBoard.setOperation(2);
         darkSelectedItem(true);
      } else {
         Log.e(TAG, "file is invalid in onCut");
      }
   }

   /**
    * Copy clears any cut marks first, because a copied file stays in place and should not look
    * dimmed, then sets operation 1.
    */
   protected void onCopy(File file) {
      if (file != null && file.exists()) {
         undarkSelectedItem(true);
         mFileClipBoard.clear();
         mFileClipBoard.addFile(file);
         mFileClipBoard.setOperation(1);
      } else {
         Log.e(TAG, "file is invalid in onCopy");
      }
   }

   /**
    * The adapter is redrawn only when some row actually had its cut mark removed.
    */
   public void undarkSelectedItem(boolean needNotifyAdapter) {
      boolean isChange = false;
      for (FileItem it : mContent) {
         if (it.getIsCut()) {
            it.setIsCut(false);
            isChange = true;
         }
      }
      if (isChange) {
         mAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Sets each row's cut flag from clipboard membership without redrawing. The caller must notify
    * the adapter.
    */
   public void darkSelectedItem() {

      for (int i = 0; i < mContent.size(); i++) {
         if (mFileClipBoard.hasIt(mContent.get(i).getFile())) {
            mContent.get(i).setIsCut(true);
         } else {
            mContent.get(i).setIsCut(false);
         }
      }
   }

   /**
    * An empty clipboard only shows a toast. Otherwise every row's cut state is set through the
    * adapter from clipboard membership.
    */
   public void darkSelectedItem(boolean needNotifyAdapter) {
      if (mFileClipBoard.isEmpty()) {
         Toast.makeText(this, R.string.error_file_does_not_exists, 3).show();
      } else {
         for (int i = 0; i < mContent.size(); i++) {
            if (mFileClipBoard.hasIt(mContent.get(i).getFile())) {
               mAdapter.cutItem(mContent.get(i), true);
            } else {
               mAdapter.cutItem(mContent.get(i), false);
            }
         }
      }

   }

   protected void onNewFolder() {
      // Passes the handler so FileUtil.newFolder can report back through the same message loop.
      FileUtil.newFolder(this, mCurDir, mBrowserHandler);
   }

   /**
    * Works as a toggle. The clipboard is always emptied, then filled with every listed file unless
    * all were already marked. For example, 3 of 5 marked gives all 5, and 5 of 5 gives none.
    */
   protected void onMarkAllOrCancel() {
      mFileClipBoard.clear();

      boolean bMarkedAll = mAdapter.isMarkedAll();
      if (!bMarkedAll) {
         for (int i = 0; i < mContent.size(); i++) {
            Log.i(TAG, "add item");
            mFileClipBoard.addFile(mContent.get(i).getFile());
         }
      }
      mAdapter.notifyDataSetChanged();
   }

   protected void onSend(File file) {
      if (file != null && file.exists()) {
         mHelper.sendFile(file);
      } else {
         Log.e(TAG, "file is invalid in onSend");
      }
   }

   /**
    * Adapter callbacks post a message rather than update the bar directly, so the update runs
    * later on the handler's looper.
    */
   protected void updateMarkedAllButton(boolean bMarkedAll) {
      Message msg;
      if (bMarkedAll) {
         msg = mBrowserHandler.obtainMessage(MSG_CHANGE_TO_UNSELECT_ALL, 0, 0,
               null);
      } else {
         msg = mBrowserHandler.obtainMessage(MSG_CHANGE_TO_SELECT_ALL, 0, 0,
               null);
      }
      mBrowserHandler.sendMessage(msg);
   }

   protected void updateOpButton(boolean bEmpty) {
      Message msg;
      if (bEmpty) {
         msg = mBrowserHandler.obtainMessage(MSG_DISABLE_OPERATION_BUTTON, 0, 0,
               null);
      } else {
         msg = mBrowserHandler.obtainMessage(MSG_ENABLE_OPERATION_BUTTON, 0, 0,
               null);
      }
      mBrowserHandler.sendMessage(msg);
   }

   @Override
   public File getCurrentDirectory() {
      return mCurDir;
   }

   /**
    * The main browser window is type 1. Elsewhere in this class 2 means the history window, 3 the
    * bookmark window and 4 the category window.
    */
   @Override
   public int getWindowType() {
      return 1;
   }

   @Override
   public CommandParam getParam() {
      return mCommandParam;
   }

   /**
    * Command codes come from the command bar; CMD_SELECT_ALL and CMD_UNSELECT_ALL both toggle
    * select-all, and CMD_SHOW_HIS and CMD_SHOW_BM both go back to the root.
    */
   @Override
   public void doCommand(int cmd) {
      switch (cmd) {
         case Command.CMD_SEARCH:
            showDialog(DIALOG_SEARCH);
            break;
         case Command.CMD_PASTE:
            mHelper.onPaste();
            break;
         case Command.CMD_NEW:
            showDialog(DIALOG_NEW_TYPE);
            break;
         case Command.CMD_EDIT:
            // enter edit mode, remembering where the request came from
            if (isBrowseMode()) {
               mEditRequestFrom = 0;
               mDirToEdit = mCurDir.getAbsolutePath();
            }
            if (isSearchMode()) {
               mEditRequestFrom = 1;
            }
            if (isCategoryMode()) {
               mEditRequestFrom = 4;
            }
            gotoEditMode();
            break;
         case Command.CMD_SELECT_ALL:
            onMarkAllOrCancel();
            updateCommandBar();
            break;
         case Command.CMD_UNSELECT_ALL:
            onMarkAllOrCancel();
            updateCommandBar();
            break;
         case Command.CMD_CANCEL_EDIT:
            onCancelEdit();
            break;
         case Command.CMD_COPY:
            // When editing started from a search, the search entry is rolled back and mCurDir
            // taken from the folder entry under it, with a forced re-list. Browse mode is then
            // entered without clearing, so the marked files stay on the clipboard for paste.
            mFileClipBoard.setOperation(1);
            if(mModeBeforeEdit == MODE_SEARCH){
               mLocHistory.rollBack();
               mCurDir = new File(mLocHistory.getCurLoc().getData());
               mForceBrowseDirContent = true;
            }
            gotoBrowseMode(false);
            break;
         case Command.CMD_CUT:
            if (mModeBeforeEdit == MODE_SEARCH) {
               mLocHistory.rollBack();
               mCurDir = new File(mLocHistory.getCurLoc().getData());
               mForceBrowseDirContent = true;
            }
            // Same return path as copy, with the clipboard operation set to cut (2).
            mFileClipBoard.setOperation(2);
            gotoBrowseMode(false);
            break;
         case Command.CMD_UP:
            onBack();
            break;
         case Command.CMD_DELETE:
            mHelper.onDelete();
            break;
         case Command.CMD_COMPRESS:
            mHelper.onCompress();
            break;
         case Command.CMD_SHOW_HIS:
         case Command.CMD_SHOW_BM:
            // Both commands go to the subclass's root hook, which does nothing here.
            onLocationBackToRoot();
            break;
         case Command.CMD_SORT:
            showDialog(DIALOG_SORT);
            break;
         default:
            break;
      }
   }

   /**
    * Leaving an edit that began in a search returns to browse mode and reruns the search, and the
    * result message switches back to search mode. Otherwise the directory is re-listed. In both
    * cases the clipboard is cleared.
    */
   protected void onCancelEdit() {
      if (mModeBeforeEdit == MODE_SEARCH) {
         initBrowseMode(true);
         runSearch();
      } else {
         gotoBrowseMode(true);
      }
   }

   /**
    * Resets the mode, then re-lists mCurDir, which is null after a search. browseDirContent
    * ignores a null directory.
    */
   protected void gotoBrowseMode(boolean clearClipBoard) {
      initBrowseMode(clearClipBoard);
      browseDirContent(mCurDir, false, true);
   }

   /**
    * Resets both mode fields and the edit source to their browse defaults and puts back the browse
    * click listener. Clearing the clipboard is optional so copy and cut can keep their marked
    * files.
    */
   protected void initBrowseMode(boolean clearClipBoard) {
      if (clearClipBoard) {
         mFileClipBoard.clear();
      }
      mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
      mCurMode = MODE_BROWSE;
      mEditRequestFrom = -1;
      mModeBeforeEdit = mCurMode;
   }

   /**
    * A missing file makes the view re-list the root. An existing entry is added to the history
    * table. A directory saves the tapped position, either in the current location or in the
    * history or bookmark window's field, so back can scroll to it, then opens with a history push.
    * In picker mode a file returns its Uri and finishes. Otherwise it is opened.
    */
   AdapterView.OnItemClickListener mBrowseModeFileListItemClickListener = new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
         FileItem item = (FileItem) parent.getAdapter().getItem(pos);
         File file = item.getFile();
         if (file == null || !file.exists()) {
            if (mFileList != null) {
               // The click listener is removed before the new listing starts. browseContent
               // installs it again when a listing begins.
               mFileList.setOnItemClickListener(null);
            }
            browseDirContent(getRootDir(), false, true);
         } else {
            HistoryDao.me().add(file.getAbsolutePath());
            if (file.isDirectory()) {
               if (mFileList != null) {
                  mFileList.setOnItemClickListener(null);
                  Location loc = mLocHistory.getCurLoc();
                  if (loc != null) {
                     loc.setFirstVisiblePos(pos);
                  } else {
                     if (getWindowType() == 2) {
                        mLastHistorySelectPos = pos;
                     } else if (getWindowType() == 3) {
                        mLastBookmarkSelectPos = pos;
                     }
                  }
               }
               browseDirContent(file, true, true);
            } else if (file.isFile()) {
               if (mIsGetContent) {
                  mGetContentData = Uri.fromFile(file);
                  finish();
               } else {
                  FileUtil.openFile(FileBrowser.this, file);
               }
            }
            FMBaseConfig.me().setRefreshHistory(true);
         }
      }
   };

   /**
    * Edit request source: -1 none, 0 browser folder, 1 search results, 4 category window.
    * showContent and updateContent also test for 2 and 3.
    */
   public int mEditRequestFrom = -1;

   AdapterView.OnItemClickListener mEditModeFileListItemClickListener = new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
         // set the item icon to checked status
         FileItemListAdapter.FileItemView view = (FileItemListAdapter.FileItemView) v.getTag();
         // Toggles the file's clipboard membership and swaps the row's checkbox image directly,
         // then asks the adapter to recheck the marked-all state.
         File file = ((FileItem) parent.getAdapter().getItem(position)).getFile();
         if (mFileClipBoard.hasIt(file)) {
            mFileClipBoard.removeFile(file);
            view.checkbox.setImageResource(R.drawable.unselected);
         } else if (!mFileClipBoard.hasIt(file)) {
            mFileClipBoard.addFile(file);
            view.checkbox.setImageResource(R.drawable.selected);
         } else {
            Log.e(TAG, "unknown state in setOnItemClickListener");
         }
         ((FileItemListAdapter) parent.getAdapter()).checkMarkedStatus();
      }
   };

   /**
    * Ignores a null directory or a file. If the same directory is asked for again, no re-list is
    * forced and its timestamp is unchanged, the existing mContent is shown, or marked for redraw
    * if a worker is still running. Otherwise the path is recorded in the history when requested
    * and a new listing starts.
    */
   protected void browseDirContent(File dir, boolean bAddToHistory, boolean refresh) {
      if (dir == null || dir.isFile()) {
         return;
      } else {
         if (mCurDir != null && mCurDir.equals(dir) && !mForceBrowseDirContent) {
            long timeStamp = mCurDir.lastModified();
            if (timeStamp == mLastModifedTime && !isForceUpdateContent()) {
               if (mBrowseToThread != null) {
                  mBrowseToThread.mbNeedUpdateUI = true;
               } else {
                  showContent();
               }
               return;
            }
         }

         mCurDir = dir;
         mForceBrowseDirContent = false;

         if (bAddToHistory) {
            String curPath = mCurDir.getAbsolutePath();
            // The root always gets a root-type (0) entry and marks the root as recorded.
            if (isCurrentDirectoryRoot()) {
               Location curLoc = mLocHistory.getCurLoc();
               if (curLoc == null || (curLoc.getType() == 0 && curLoc.getData().equals(curPath))) {
                  mLocHistory.pushLoc(new Location(0, curPath));
                  mRootLocationPushed = true;
               } else {
                  mLocHistory.pushLoc(new Location(0, curPath));
                  mRootLocationPushed = true;
               }
            } else {
               // The first non-root visit records every folder from dir upward. For example, with
               // root /sdcard, opening /sdcard/A/B pushes folder B, folder A, then root /sdcard
               // and stops. A path outside the root goes all the way up to the filesystem top,
               // where getParentFile returns null. Later visits push a single folder entry.
               if (!mRootLocationPushed) {
                  // push every folder from dir up to the root
                  File cur = dir;
                  while (cur != null) {
                     if (getRootDir() != null && cur.getAbsolutePath().equalsIgnoreCase(getRootDir().getAbsolutePath())) {
                        mLocHistory.pushLocLast(new Location(0, cur.getAbsolutePath()));
                        break;
                     } else {
                        mLocHistory.pushLocLast(new Location(1, cur.getAbsolutePath()));
                     }
                     cur = cur.getParentFile();
                  }
                  mRootLocationPushed = true;
               } else {
                  mLocHistory.pushLoc(new Location(1, curPath));
               }
            }
            mLocHistory.display();
         }
         browseContent(refresh);
      }
   }

   /**
    * Switches to browse mode, records the directory timestamp before listing, and starts a worker
    * that lists mCurDir through the picker filter when needed. A new Timer asks for the wait
    * dialog after 500 ms in case the listing is slow.
    */
   protected void browseContent(boolean refresh) {
      mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
      mCurMode = MODE_BROWSE;
      mLastModifedTime = mCurDir.lastModified();
      mBrowseToThread = new BrowseThread(this) {
         @Override
         public void run() {
            mBrowseToThreadFlag = true;
            if (mCurDir != null) {
               updateContent(mIsGetContent ? mCurDir.listFiles(mFileFilter)
                     : mCurDir.listFiles());
            }

            if (null != mBrowseToThread) {
               mBrowseToThread.onBrowseToResult();
            }
         }
      };
      // Set before start so the result handler knows whether to redraw. browseDirContent and
      // onWindowShow can later set it to true.
      mBrowseToThread.mbNeedUpdateUI = refresh;
      mBrowseToThread.start();

      Timer timer = new Timer();
      timer.schedule(new ShowDlgTimerTask(), 500);
      setForceUpdateContent(false);
   }
   
   /**
    * Hook for subclasses to request or clear a forced refresh. It does nothing here.
    */
   protected void setForceUpdateContent(boolean force) {
      
   }
   
   /**
    * Hook that bypasses the unchanged-timestamp shortcut when it returns true. It returns false
    * here.
    */
   protected boolean isForceUpdateContent() {
      return false;
   }

   /**
    * Builds a new File on each call, from the intent's root or from external storage.
    */
   protected File getRootDir() {
      File result = null;
      if (mRootDir != null) {
         result = new File(mRootDir);
      } else {
         result = Environment.getExternalStorageDirectory();
      }
      return result;
   }
   
   /**
    * Hook for back at the root. Returning false here lets onBack quit.
    */
   protected boolean onLocationBackToRoot() {
      return false;
   }

   /**
    * While no listing is running, a changed directory timestamp (or a forced refresh) re-lists the
    * directory. A recorded worker is instead marked to redraw when it finishes.
    */
   protected void onWindowShow() {

      if (!mBrowseToThreadFlag && mCurDir != null) {
         long timeStamp = mCurDir.lastModified();
         if (timeStamp != mLastModifedTime || isForceUpdateContent()) {
            if (mBrowseToThread != null) {
               mBrowseToThread.mbNeedUpdateUI = true;
            } else {
               browseDirContent(mCurDir, false, true);
            }
         }
      }
   }

   /**
    * In search mode and in the category window (type 4) this counts mContent. Otherwise it lists
    * the directory on disk, and a null or empty listing, or no current directory, counts as empty.
    */
   @Override
   public boolean isCurrentDirectoryEmpty() {
      // 4: category window
      if (isSearchMode() || getWindowType() == 4) {
         return mContent.size() == 0;
      }

      boolean ret = true;
      if (mCurDir != null) {
         File[] list = mCurDir.listFiles();
         ret = list == null || list.length == 0;
      }
      return ret;
   }

   @Override
   public boolean isAllMarked() {
      // Always false outside edit mode. In edit mode the adapter's marked status is recomputed and
      // redrawn before it is read.
      boolean bAllmarked = false;
      if (!isEditMode()) {
         bAllmarked = false;
      } else {
         mAdapter.checkMarkedStatus();
         mAdapter.notifyDataSetChanged();
         bAllmarked = mAdapter.isMarkedAll();
      }
      return bAllmarked;
   }

   @Override
   public boolean isInErrorMode() {
      return mInError;
   }

   /**
    * The searching dialog is built once and reused, and its cancel button stops whichever search
    * thread is current. Each call starts a new SearchThread that holds the wake lock around the
    * search, reports its result, then dismisses the dialog.
    */
   protected void runSearch() {
      // new search!
      if (mSearchingProgressDialog == null) {
         mSearchingProgressDialog = new ProgressDialog(this);
         mSearchingProgressDialog.setTitle(R.string.menu_search);
         mSearchingProgressDialog.setMessage(getString(R.string.isSearching));
         mSearchingProgressDialog.setButton(getString(R.string.cancle),
               new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     // The worker delivers what was found so far once it stops.
                     if (mSearchThread != null) {
                        mSearchThread.toStop();
                     }
                  }
               });
      }
      mSearchingProgressDialog.show();
      mSearchThread = new SearchThread(this, mBrowserHandler) {
         public void run() {
            if (mWakeLock != null) {
               mWakeLock.acquire();
            }
            // The search runs only if the thread has not already been stopped, using the path and
            // query set before this call.
            if (!mStop && mSearchThread != null) {
               mSearchThread.getFiles(new File(mPathToSearch), mSearchStr);
               mSearchThread.onSearchResult();
            }
            if (mSearchingProgressDialog != null) {
               mSearchingProgressDialog.dismiss();
            }
            if (mWakeLock != null) {
               mWakeLock.release();
            }
         }
      };
      mSearchThread.start();
   }

   @Override
   public boolean isGetContent() {
      return mIsGetContent;
   }

   /**
    * A search, or an edit that began in one, is refreshed by rerunning the search. Anything else
    * re-lists mCurDir.
    */
   protected void refreshContent() {
      if (mModeBeforeEdit == MODE_SEARCH || isSearchMode()) {
         runSearch();
      } else {
         browseDirContent(mCurDir, false, true);
      }
   }
}
