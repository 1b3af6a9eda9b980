package org.welsalor.fmbase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files marked in any browser window of the process and the operation pending on them: 0 none,
 * 1 copy, 2 cut, 3 delete, 4 compress.
 */
public class FileClipBoard {
	public interface OnValidChangeListener {
		boolean onValidChanged(boolean bValid);
	}

	private static FileClipBoard sInstance = new FileClipBoard();
	private static OnValidChangeListener sListener;

	private List<File> mFiles = new ArrayList<File>();
	private int mOperation = 0;
	/**
	 * Holds the hasValidData() value last reported, so the listener hears only real changes.
	 */
	private boolean mValid = false;

	private FileClipBoard() {
	}

	public static FileClipBoard getInstance() {
		return sInstance;
	}

	/**
	 * The listener hears whenever hasValidData() changes; null removes it.
	 */
	public static void setOnValidChangeListener(OnValidChangeListener listener) {
		sListener = listener;
	}

	/**
	 * Every mutator calls this while holding the instance lock, so the listener runs under that
	 * lock.
	 */
	private void checkValid() {
		boolean valid = hasValidData();
		if (valid != mValid) {
			mValid = valid;
			// Read once into a local, so a concurrent setOnValidChangeListener(null) cannot null
			// it between the check and the call.
			OnValidChangeListener listener = sListener;
			if (listener != null) {
				listener.onValidChanged(valid);
			}
		}
	}

	public synchronized void clear() {
		mFiles.clear();
		mOperation = 0;
		checkValid();
	}

	public synchronized boolean isEmpty() {
		return mFiles.isEmpty();
	}

	public synchronized boolean addFile(File file) {
		boolean added = false;
		// Null and duplicates are refused, so each file is marked at most once.
		if (file != null && !mFiles.contains(file)) {
			added = mFiles.add(file);
			checkValid();
		}
		return added;
	}

	public synchronized boolean removeFile(File file) {
		boolean removed = mFiles.remove(file);
		checkValid();
		return removed;
	}

	public synchronized boolean hasIt(File file) {
		return mFiles.contains(file);
	}

	public synchronized void setOperation(int operation) {
		mOperation = operation;
		checkValid();
	}

	public synchronized int getOperation() {
		return mOperation;
	}

	public synchronized boolean hasValidData() {
		// Valid needs both an operation and at least one file.
		return mOperation != 0 && !mFiles.isEmpty();
	}

	public synchronized int getSize() {
		return mFiles.size();
	}

	public synchronized File getFile(int index) {
		return mFiles.get(index);
	}

	/**
	 * A copy, so workers can walk it while the marks change.
	 */
	public synchronized List<File> getItemsInList() {
		return new ArrayList<File>(mFiles);
	}
}
