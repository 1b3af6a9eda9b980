package org.welsalor.fmbase;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the storage roots the browsers may start from (external storage, plus what subclasses
 * add), their state and their free space. One instance per application, made by
 * FMBaseActivityHelper.createStorageManager.
 */
public class StorageManager {
	private static StorageManager sInstance;

	protected Context mContext;
	private List<String> mRoots = new ArrayList<String>();

	protected StorageManager(Context context) {
		// The application context is kept, so the singleton holds on to no Activity.
		mContext = context == null ? null : context.getApplicationContext();
		addStorage(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * A null context returns the instance made earlier.
	 */
	public static synchronized StorageManager me(Context context) {
		if (sInstance == null
				|| (context != null && sInstance.mContext != context.getApplicationContext())) {
			sInstance = FMBaseActivityHelper.me().createStorageManager(context);
		}
		return sInstance;
	}

	protected void addStorage(String rootPath) {
		if (rootPath != null) {
			// Stored as an absolute path, the form that isStorageRoot and getRootOf compare
			// against.
			String path = new File(rootPath).getAbsolutePath();
			if (!mRoots.contains(path)) {
				mRoots.add(path);
			}
		}
	}

	/**
	 * Goes back to external storage alone; subclasses add their roots again after this.
	 */
	public void onRootDirChanged() {
		mRoots.clear();
		addStorage(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public boolean isStorageRoot(File file) {
		return file != null && mRoots.contains(file.getAbsolutePath());
	}

	/**
	 * The longest root holding the file, or null.
	 */
	private String getRootOf(File file) {
		String result = null;
		String path = file.getAbsolutePath();
		for (String root : mRoots) {
			// The trailing slash stops "/sdcard" from matching "/sdcard1/x". Among nested roots
			// the longest wins, so "/sdcard/ext" beats "/sdcard".
			String prefix = root.endsWith("/") ? root : root + "/";
			if ((path.equals(root) || path.startsWith(prefix))
					&& (result == null || root.length() > result.length())) {
				result = root;
			}
		}
		return result;
	}

	public boolean isInValidStorage(File file) {
		String state = getStorageStatus(file);
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * The Environment state of the storage holding the file, or null outside every root.
	 */
	public String getStorageStatus(File file) {
		if (file == null || getRootOf(file) == null) {
			return null;
		}
		// Every root reports the external storage state.
		return Environment.getExternalStorageState();
	}

	/**
	 * Measured on the nearest existing folder, since the path may not exist yet.
	 */
	public boolean hasEnoughSpace(File file, long bytes) {
		File f = file;
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		// Needs strictly more usable space than bytes, so even 0 bytes needs a free byte. With no
		// existing ancestor the answer is false.
		return f != null && f.getUsableSpace() > bytes;
	}

	public String getStorageNameByFile(File file) {
		// With a context, the label is the sdcard string whichever root holds the file.
		return mContext != null ? mContext.getString(R.string.sdcard) : getRootOf(file);
	}
}
