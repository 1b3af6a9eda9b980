/*
 * Lets the user browse the device file system in a list and return a chosen file or folder path to
 * the calling activity. onCreate reads the selection mode, start path and title from the intent
 * and starts the first listing. Each navigation runs GetDirContentTask, which lists the folder on
 * a background thread into shared fields (mCurrentPath, mParentPath, mDirList, mFileList, mList)
 * that onPostExecute then shows through FileListAdapter. A row tap either opens a folder or
 * records a file, and the OK or new-folder button puts RESULT_PATH on the intent and finishes with
 * RESULT_OK.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.util.HzToPy;

public class FileSelectorWrapper extends ListActivityWrapper {
	/**
	 * Path used when a folder cannot be listed; the "/" row also leads here.
	 */
	private static final String ROOT = "/";
	/**
	 * Intent extra keys read in onCreate; RESULT_PATH is written back on the returned intent.
	 */
	public static final String TITLE = "title";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String START_PATH = "START_PATH";
	public static final String RESULT_PATH = "RESULT_PATH";
	private TextView mMyPath;
	private List<String> mPath = null;
	private ArrayList<FileItem> mList;
	private ArrayList<FileItem> mDirList;
	private ArrayList<FileItem> mFileList;
	private Button mSelectButton;
	private String mCurrentPath = ROOT;
	/**
	 * Row position last tapped in each folder, keyed by that folder's path, used to restore the
	 * scroll when coming back up to it.
	 */
	private HashMap<String, Integer> mLastPositions = new HashMap<String, Integer>();
	private String mParentPath;
	/**
	 * Holds MODE_FILE or MODE_DIR from the intent; any other value makes OK return the folder
	 * being shown.
	 */
	private int mSelectionMode;
	public static final int MODE_FILE = 0;
	public static final int MODE_DIR = 1;
	private String mTitle;
	private Button mNewButton;
	
	/**
	 * File the OK button returns in file mode; it starts as the start path and is replaced by each
	 * tapped file.
	 */
	private File mSelectedFile;
	/**
	 * Checked filter button; file_file hides subfolders and file_dir hides files in the next
	 * listing.
	 */
	protected int mCurrentCheckedId = R.id.file_all;

	public FileSelectorWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// mTitle is only set at the end of onCreate, so the title is applied here, after creation.
		if (mTitle != null) {
			setTitle(mTitle);
		}
	}

	@Override
	public void onActionBarItemClicked(int position) {
		// Item 0 jumps to the external storage root.
		if (position == 0) {
			getDir(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving without pressing OK or creating a folder reports
		// RESULT_CANCELED.
		getActivity().setResult(Activity.RESULT_CANCELED, getIntent());
		getListView();
		mMyPath = (TextView) findViewById(R.id.path);
		mSelectButton = (Button) findViewById(R.id.okBtn);
		mSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// File mode returns the last tapped file, or the start path if none was tapped;
				// folder mode returns the folder being shown.
				String path = isSelectFile() ? mSelectedFile.getAbsolutePath()
						: mCurrentPath;
				getIntent().putExtra(RESULT_PATH, path);
				getActivity().setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});
		RadioGroup rg = (RadioGroup) findViewById(R.id.file_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mCurrentCheckedId = checkedId;
				// Relists the current folder so the new filter takes effect.
				getDir(mCurrentPath);

			}
		});
		mNewButton = (Button) findViewById(R.id.newBtn);
		mNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityHelper
						.me()
						.showSingleTextInputDialog(getActivity(),
								R.string.new_folder, "",
								new ActivityHelper.OnSingleTextInputListener() {
									@Override
									public void onFinishInput(String text) {
										// Empty names are refused; the new folder is created and
										// returned right away, unless it cannot be created.
										if (text != null && text.length() != 0) {
											String newPath = mCurrentPath
													+ "/" + text;
											File newDir = new File(newPath);
											// mkdirs returns false for a folder that already
											// exists, so an existing folder is accepted and
											// returned as well.
											if (!newDir.mkdirs() && !newDir.isDirectory()) {
												toastShort(R.string.folder_name_not_valid);
												return;
											}
											getIntent().putExtra(RESULT_PATH,
													newPath);
											getActivity().setResult(
													Activity.RESULT_OK,
													getIntent());
											finish();
										} else {
											toastShort(R.string.folder_name_not_valid);
										}
									}
								});
			}
		});

		mSelectionMode = getIntent().getIntExtra(SELECTION_MODE, MODE_FILE);

		// Both buttons start visible only when choosing a folder; in file mode the OK button
		// appears after a file is tapped.
		mNewButton.setVisibility(isSelectDirectory() ? View.VISIBLE
				: View.GONE);
		mSelectButton.setVisibility(isSelectDirectory() ? View.VISIBLE
				: View.GONE);

		// Without START_PATH the listing starts at external storage.
		String startPath = getIntent().getStringExtra(START_PATH);
		if (startPath != null) {
			getDir(startPath);
			mSelectedFile = new File(startPath);
		} else {
			String rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			getDir(rootPath);
			mSelectedFile = new File(rootPath);
		}

		mTitle = getIntent().getStringExtra(TITLE);
	}

	private void getDir(String dirPath) {
		// A shorter path means moving up, e.g. from /sdcard/Music to /sdcard; only then is a saved
		// position used.
		final boolean goBack = dirPath.length() < mCurrentPath.length();
		// mParentPath still holds the parent of the folder shown now, which is the folder reached
		// when going back one level.
		Integer scrollTo = mLastPositions.get(mParentPath);

		getDirImpl(dirPath);

		if (scrollTo != null && goBack) {
			getListView().setSelection(scrollTo);
		}
	}

	private boolean isSelectFile() {
		return mSelectionMode == MODE_FILE;
	}

	private boolean isSelectDirectory() {
		return mSelectionMode == MODE_DIR;
	}

	private void getDirImpl(String dirPath) {
		// Runs asynchronously; the list fields change only once doInBackground runs.
		new GetDirContentTask().execute(dirPath);
	}

	class GetDirContentTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.waiting_in_progress));
		}

		@Override
		protected Void doInBackground(String... params) {
			final String dirPath = params[0];
			mCurrentPath = dirPath;
			List<String> item = new ArrayList<String>();
			mPath = new ArrayList<String>();
			mList = new ArrayList<FileItem>();
			mFileList = new ArrayList<FileItem>();
			mDirList = new ArrayList<FileItem>();
			File f = new File(mCurrentPath);
			File[] files = f.listFiles();
			// An unreadable or missing directory falls back to the root listing. If root cannot be
			// listed either, the listing is empty.
			if (files == null) {
				mCurrentPath = ROOT;
				f = new File(mCurrentPath);
				files = f.listFiles();
				if (files == null) {
					files = new File[0];
				}
			}
			// Outside root, a "/" row and a "../" row go into mDirList, so they are sorted with
			// the folders and stay even when the files-only filter hides other folders.
			if (!mCurrentPath.equals(ROOT)) {
				item.add(ROOT);
				addDirItem(ROOT);
				mPath.add(ROOT);
				item.add("../");
				addDirItem("../");
				mPath.add(f.getParent());
				mParentPath = f.getParent();
			}
			TreeMap<String, String> dirsMap = new TreeMap<String, String>();
			TreeMap<String, String> dirsPathMap = new TreeMap<String, String>();
			TreeMap<String, String> filesMap = new TreeMap<String, String>();
			TreeMap<String, String> filesPathMap = new TreeMap<String, String>();
			// Hidden entries are skipped; TreeMaps keyed by name hold each kind in name order.
			for (File file : files) {
				if (file.isHidden())
					continue;
				if (file.isDirectory()) {
					String dirName = file.getName();
					dirsMap.put(dirName, dirName);
					dirsPathMap.put(dirName, file.getPath());
				} else {
					filesMap.put(file.getName(), file.getName());
					filesPathMap.put(file.getName(), file.getPath());
				}
			}
			// tailMap("") covers every key, since every string sorts at or after the empty string.
			item.addAll(dirsMap.tailMap("").values());
			item.addAll(filesMap.tailMap("").values());
			mPath.addAll(dirsPathMap.tailMap("").values());
			mPath.addAll(filesPathMap.tailMap("").values());
			if (mCurrentCheckedId != R.id.file_file) {
				for (String v : dirsMap.tailMap("").values()) {
					addDirItem(v);
				}
			}
			if (mCurrentCheckedId != R.id.file_dir) {
				for (String v : filesMap.tailMap("").values()) {
					addFileItem(v);
				}
			}
			// Re-sorts by the pinyin-aware comparator.
			Comparator<FileItem> sortFunc = new FileComparatorByName();
			// For example "../" sorts before "/" because '.' is below '/', and "B" before "c"
			// because case is ignored.
			Collections.sort(mDirList, sortFunc);
			Collections.sort(mFileList, sortFunc);

			// Folders always come before files in the shown list.
			mList.addAll(mDirList);
			mList.addAll(mFileList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			// mCurrentPath may have fallen back to root, so the label shows the path actually
			// listed.
			mMyPath.setText(getText(R.string.location) + ": " + mCurrentPath);

			// The adapter copies mList, so the next listing's new lists do not change the rows
			// already shown.
			FileListAdapter adapter = new FileListAdapter(mList);
			setListAdapter(adapter);
		}

	}

	private void addFileItem(String fileName) {
		mFileList.add(new FileItem(fileName, R.drawable.file));
	}

	private void addDirItem(String fileName) {
		mDirList.add(new FileItem(fileName, R.drawable.folder));
	}

	class FileListAdapter extends BaseAdapter {
		private List<FileItem> mList = new ArrayList<FileItem>();

		public FileListAdapter(List<FileItem> list) {
			super();
			mList.addAll(list);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileItem fi = (FileItem) getItem(position);
			View v = getLayoutInflater().inflate(R.layout.file_selector_row,
					null);
			TextView tv = (TextView) v.findViewById(R.id.fdrowtext);
			tv.setText(fi.mName);
			ImageView iv = (ImageView) v.findViewById(R.id.fdrowimage);
			iv.setImageResource(fi.mImageId);
			return v;
		}
	}

	/**
	 * Orders names without regard to case by character code, except that two Chinese characters at
	 * the same position are ordered by pinyin and then by code.
	 */
	class FileComparatorByName implements Comparator<FileItem> {
		private int _compare(String x, String y) {
			if (x == null && y == null)
				return 0;
			if (x == null && y != null)
				return -1;
			if (x != null && y == null)
				return 1;

			int lx = x.length();
			int ly = y.length();

			if (lx == 0 && ly == 0)
				return 0;
			if (lx != 0 && ly == 0)
				return 1;
			if (lx == 0 && ly != 0)
				return -1;

			// When one name is a prefix of the other, the shorter sorts first: "ab" against "abc"
			// stops at i = 2 with -1.
			final int len = lx > ly ? lx : ly;
			for (int i = 0; i < len; i++) {
				if (i == lx && i < ly)
					return -1;
				if (i < lx && i == ly)
					return 1;
				char ox = x.charAt(i);
				char oy = y.charAt(i);

				if (Character.isLetter(ox)) {
					ox = Character.toLowerCase(ox);
				}
				if (Character.isLetter(oy)) {
					oy = Character.toLowerCase(oy);
				}
				// compare lowercases both names, so the raw characters usually match here too; raw
				// characters that differ are ordered by code.
				if (ox == oy)
					if (x.charAt(i) == y.charAt(i))
						continue;
					else
						return ((x.charAt(i) > y.charAt(i)) ? 1 : -1);
				if (HzToPy.isHzChar(ox) && HzToPy.isHzChar(oy)) {
					try {
						String px = HzToPy.Char2Py(ox);
						String py = HzToPy.Char2Py(oy);

						int ret = px.compareTo(py);
						// Equal pinyin falls back to character code.
						if (ret == 0) {
							return ((ox > oy) ? 1 : -1);
						} else {
							return ret;
						}
					} catch (Exception e) {
					}
					// pinyin lookup failed: move on to the next character
					continue;
				}
				// Any other differing pair, such as a digit and a letter, is ordered by code: "1a"
				// comes before "a1".
				return (ox > oy) ? 1 : -1;
			}

			return 0;
		}

		public int compare(FileItem arg0, FileItem arg1) {
			return _compare(arg0.getName().toLowerCase(), arg1.getName()
					.toLowerCase());
		}
	}

	/**
	 * One list row: its display name and the drawable shown beside it.
	 */
	class FileItem implements Comparable<FileItem> {
		String mName;
		int mImageId;

		String getName() {
			return mName;
		}

		@Override
		public int compareTo(FileItem another) {
			if (mName != null)
				return mName.compareTo(another.mName);
			else
				throw new IllegalArgumentException();
		}

		FileItem(String name, int imageId) {
			mName = name;
			mImageId = imageId;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's own name gives the path: the rows are sorted and filtered apart from mPath.
		String name = ((FileItem) getListAdapter().getItem(position)).getName();
		// The "/" and "../" rows map to root and the stored parent; any other name is joined to
		// the folder shown.
		String path = name.equals(ROOT) ? ROOT : name.equals("../") ? mParentPath
				: new File(mCurrentPath, name).getPath();
		File file = new File(path);
		if (file.isDirectory()) {
			if (file.canRead()) {
				// Remembers the tapped row under the folder being left, so coming back up can
				// restore it.
				mLastPositions.put(mCurrentPath, position);
				getDir(path);
			} else {
				// An unreadable folder is not opened; a dialog with only an OK button says so.
				new MyAlertDialog.MyBuilder(getActivity()).setIcon(R.drawable.icon)
						.setTitle(
								"[" + file.getName() + "] "
										+ getText(R.string.cant_read_folder))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		} else {
			// Tapping a file does not finish the selector; it records the file and shows the OK
			// button, even in folder mode, where OK still returns the current folder.
			mSelectedFile = file;
			if (isSelectFile()) {
				v.setSelected(true);
			}
			mSelectButton.setVisibility(View.VISIBLE);
		}
	}

}
