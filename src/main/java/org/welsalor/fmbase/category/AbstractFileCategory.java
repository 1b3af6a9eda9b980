/*
 * Base for file categories: each instance keeps its own file list, icon, name, index and optional
 * count view, and a subclass fills the list in updateFileList, which init calls after clearing it.
 * For categories that cannot query the media provider, a static scan walks external storage once
 * and indexes every entry by extension and by MIME type in two shared maps. Requests made before
 * the scan ends are queued as wrapper listeners. When notifyFinished runs, it copies the matching
 * lists into each requesting category and then calls that category's listener. Requests made after
 * the scan ends read the maps directly.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

public abstract class AbstractFileCategory implements FileCategory {
	/**
	 * Callback fired once a category's files have been put into its list.
	 */
	public interface FileCollectorListener {
		public void onFinished();
	}

	/**
	 * Holds the keys a category asked for while the scan was still running. Being an inner class,
	 * onFinished copies the matching lists from the shared maps into the mFileList of the instance
	 * that created it, then forwards to that category's own listener.
	 */
	private class FileCollectorListenerWrapper implements FileCollectorListener {
		private FileCollectorListener mListener;

		private String[] mExtensions;
		private String[] mMimeTypes;

		public FileCollectorListenerWrapper(final FileCollectorListener listener) {
			this.mListener = listener;
		}

		/**
		 * Copies the array element by element, so later changes to the caller's array do not alter
		 * the stored keys.
		 */
		public void setExtension(final String[] extension) {
			mExtensions = new String[extension.length];
			int i = 0;
			for (final String e : extension) {
				mExtensions[i++] = e;
			}
		}

		public void setMimeTypes(final String[] mimeTypes) {
			mMimeTypes = new String[mimeTypes.length];
			int i = 0;
			for (final String e : mimeTypes) {
				mMimeTypes[i++] = e;
			}
		}

		@Override
		public void onFinished() {
			// A wrapper made by one collect method sets only one key set, so the other is null and
			// skipped.
			if (mExtensions != null) {
				for (final String s : mExtensions) {
					final ArrayList<File> fileList = mFileByExtensionsMap
							.get(s);
					// Keys that were never seen during the scan give null, and empty lists add
					// nothing, so both are skipped.
					if (fileList != null && fileList.size() != 0) {
						mFileList.addAll(fileList);
					}
				}
			}
			if (mMimeTypes != null) {
				for (final String s : mMimeTypes) {
					final ArrayList<File> fileList = mFileByMimetypesMap.get(s);
					if (fileList != null && fileList.size() != 0) {
						mFileList.addAll(fileList);
					}
				}
			}
			mListener.onFinished();
		}
	}

	/**
	 * Runs the storage scan off the main thread; onPostExecute runs on the main thread, so
	 * listeners are notified there.
	 */
	protected static class FileCollector extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(final Void... params) {
			// Fresh maps on each run, so a rescan drops entries left from an earlier scan.
			mFileByExtensionsMap = new LinkedHashMap<String, ArrayList<File>>();
			mFileByMimetypesMap = new LinkedHashMap<String, ArrayList<File>>();

			collectInDir(Environment.getExternalStorageDirectory());
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);

			notifyFinished();
		}
	}

	/**
	 * Shared by all categories: maps each extension, as FileUtil.getExtensionWithoutDot returns
	 * it, to the entries found with it, in the order they were found.
	 */
	private static Map<String, ArrayList<File>> mFileByExtensionsMap;

	/**
	 * Wrappers waiting for the current scan; the list is cleared once they have been notified.
	 */
	private static ArrayList<FileCollectorListener> mCollectorListener;

	/**
	 * mIsCollecting stops collect from starting a second task while one runs; mFinishCollected
	 * tells the collect methods that the maps can be read directly.
	 */
	private static boolean mIsCollecting = false;
	private static boolean mFinishCollected = false;
	private static Map<String, ArrayList<File>> mFileByMimetypesMap;
	/**
	 * True when the MediaStore.Files class can be loaded; subclasses then query the media provider
	 * instead of using the scan.
	 */
	protected static boolean mSupportFilesQuery;

	// MediaStore.Files is only available on newer platform versions
	static {
		// Class.forName throws when the class is absent, which leaves the flag false.
		try {
			Class.forName("android.provider.MediaStore$Files");
			mSupportFilesQuery = true;
		} catch (final Exception ignore) {
			mSupportFilesQuery = false;
		}
	}

	protected Context mContext;
	private int mIcon;
	protected String mName;
	protected ArrayList<File> mFileList = new ArrayList<File>();
	private TextView mCountView;
	protected boolean mLoadFinished;
	private int mIndex;

	public AbstractFileCategory(final Context context, final int icon,
			final int name) {
		// Resolves name as a string resource id.
		this(context, icon, context.getString(name));
	}

	public AbstractFileCategory(final Context context, final int icon,
			final String name) {
		mContext = context;
		mIcon = icon;
		mName = name;

		// Same probe as the static block; it rewrites the shared static flag on every
		// construction.
		try {
			Class.forName("android.provider.MediaStore$Files");
			mSupportFilesQuery = true;
		} catch (final Exception ignore) {
			mSupportFilesQuery = false;
		}
		Log.i("CFJ", "Support Files uri?" + mSupportFilesQuery);
	}

	protected void addListener(final FileCollectorListener listener) {
		if (mCollectorListener == null) {
			mCollectorListener = new ArrayList<FileCollectorListener>();
		}

		mCollectorListener.add(listener);
	}

	/**
	 * If the scan is done, matches are appended at once and the listener is called on the spot.
	 * Otherwise a wrapper records the extensions and waits, and the scan is started here if none
	 * is running. Example: with "txt" and "log" requested after a scan that found 3 txt files and
	 * no log files, mFileList grows by 3 and the listener runs once.
	 */
	protected void collecFilesBySuffix(final FileCollectorListener listener,
			final String... extensions) {
		if (mFinishCollected) {
			// Keys are the values FileUtil.getExtensionWithoutDot returned during the scan, so a
			// request must use the same form.
			for (final String s : extensions) {
				final ArrayList<File> fileList = mFileByExtensionsMap.get(s);
				if (fileList != null && fileList.size() != 0) {
					mFileList.addAll(fileList);
				}
			}
			listener.onFinished();
		} else {
			final FileCollectorListenerWrapper wrapper = new FileCollectorListenerWrapper(
					listener);
			wrapper.setExtension(extensions);

			addListener(wrapper);

			collect();
		}
	}

	/**
	 * Same flow as collecFilesBySuffix, but keyed by the values FileUtil.getMimeTypeOfFile
	 * returned during the scan.
	 */
	protected void collectFilesByMimeType(final FileCollectorListener listener,
			final String... mimeTypes) {
		if (mFinishCollected) {
			for (final String s : mimeTypes) {
				final ArrayList<File> fileList = mFileByMimetypesMap.get(s);
				if (fileList != null && fileList.size() != 0) {
					mFileList.addAll(fileList);
				}
			}
			listener.onFinished();
		} else {
			final FileCollectorListenerWrapper wrapper = new FileCollectorListenerWrapper(
					listener);
			wrapper.setMimeTypes(mimeTypes);

			addListener(wrapper);

			collect();
		}
	}

	/**
	 * Starts an AsyncTask only when no scan is running. A wrapper added during a running scan is
	 * still served, because notifyFinished reads mCollectorListener only at the end.
	 */
	private static void collect() {
		if (!mIsCollecting) {
			mIsCollecting = true;

			final FileCollector collector = new FileCollector();
			collector.execute();
		}
	}

	/**
	 * Depth-first walk: each entry, file or directory, is recorded under its extension and its
	 * MIME type before the walk descends into it, so directories also appear in the maps.
	 */
	private static void collectInDir(final File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		final File[] files = dir.listFiles();
		// listFiles gives null when the directory cannot be read, which ends this branch.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			final String extension = FileUtil.getExtensionWithoutDot(files[i]
					.getAbsolutePath());
			ArrayList<File> fileListWithExtension = mFileByExtensionsMap
					.get(extension);
			// The first entry with a given extension creates that extension's list.
			if (fileListWithExtension == null) {
				fileListWithExtension = new ArrayList<File>();
				fileListWithExtension.add(files[i]);
				mFileByExtensionsMap.put(extension, fileListWithExtension);
			} else {
				fileListWithExtension.add(files[i]);
			}

			final String mimeType = FileUtil.getMimeTypeOfFile(files[i]);
			final ArrayList<File> fileListWithMimeType = mFileByMimetypesMap
					.get(mimeType);
			if (fileListWithMimeType == null) {
				final ArrayList<File> newFileList = new ArrayList<File>();
				newFileList.add(files[i]);

				mFileByMimetypesMap.put(mimeType, newFileList);
			} else {
				fileListWithMimeType.add(files[i]);
			}

			if (files[i].isDirectory()) {
				collectInDir(files[i]);
			}
		}
	}

	private static void notifyFinished() {
		// Flags are set before listeners run, so a request made inside a listener takes the direct
		// path instead of being queued into the list that is being iterated.
		mFinishCollected = true;
		mIsCollecting = false;

		if (mCollectorListener != null) {
			for (final FileCollectorListener listener : mCollectorListener) {
				listener.onFinished();
			}
			// Clearing makes each wrapper fire once per scan.
			mCollectorListener.clear();
		}
	}

	/**
	 * Marks the results stale and starts a scan unless one is already running; requests made until
	 * it ends are queued.
	 */
	public static void forceCollect() {
		mFinishCollected = false;
		collect();
	}

	/**
	 * Only marks the results stale; the next collect request starts the scan.
	 */
	public static void requireCollect() {
		mFinishCollected = false;
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public ArrayList<File> getContent() {
		return mFileList;
	}

	@Override
	public int getIcon() {
		return mIcon;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void init() {
		// Clearing before the refill keeps repeated init calls from duplicating entries.
		mFileList.clear();
		updateFileList();
	}

	@Override
	public boolean isCustomized() {
		return false;
	}

	@Override
	public boolean isLazyLoad() {
		return false;
	}

	@Override
	public boolean isLoadFinished() {
		return mLoadFinished;
	}

	/**
	 * Scans on the calling thread, as FileCategoryService does on its worker thread, then posts
	 * the notification to the main looper so listeners run there, as with FileCollector. Setting
	 * mIsCollecting first keeps collect from starting a parallel AsyncTask during this scan.
	 */
	public static void startCollect() {
		mFinishCollected = false;
		mIsCollecting = true;

		mFileByExtensionsMap = new LinkedHashMap<String, ArrayList<File>>();
		mFileByMimetypesMap = new LinkedHashMap<String, ArrayList<File>>();

		collectInDir(Environment.getExternalStorageDirectory());

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyFinished();
			}
		});
	}

	@Override
	public void setCountView(final TextView countView) {
		mCountView = countView;
	}

	@Override
	public void setIndex(final int index) {
		mIndex = index;
	}

	/**
	 * Posts to the view's thread, so it can be called from any thread; a count of 12 shows as
	 * "(12)".
	 */
	protected void updateCount(final int count) {
		if (mCountView != null) {
			mCountView.post(new Runnable() {
				@Override
				public void run() {
					if (mCountView != null) {
						mCountView.setText("(" + count + ")");
					}
				}
			});
		}
	}

	/**
	 * Subclasses append to mFileList, either directly or through a collect method that fills the
	 * list later.
	 */
	protected abstract void updateFileList();

	public static boolean supportFilesQuery() {
		return mSupportFilesQuery;
	}
}
