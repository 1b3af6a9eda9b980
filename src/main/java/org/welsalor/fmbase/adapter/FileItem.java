package org.welsalor.fmbase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

import org.welsalor.fmbase.util.FileUtil;

/**
 * One row of a file list: the file, its icon (a thumbnail may replace it), its type label, and the
 * row view last bound to it.
 */
public class FileItem {
	private Drawable mIcon;
	private File mFile;
	private String mType;
	private String mText;
	private long mSize;
	private long mTime;
	private View mView;
	private boolean mIsCut;

	public FileItem(Drawable icon, File file, String type) {
		mIcon = icon;
		setFile(file, type);
	}

	private void setFile(File file, String type) {
		mFile = file;
		mType = type;
		// a root such as "/" has no name, so its path is shown
		mText = file.getName().length() > 0 ? file.getName() : file.getPath();
		// Folders get size 0 instead of File.length(), which is unspecified for directories.
		mSize = file.isDirectory() ? 0 : file.length();
		mTime = file.lastModified();
	}

	/**
	 * Points the item at the renamed file.
	 */
	public void redirect(Context context, File file) {
		setFile(file, FileUtil.getFileTypeString(context, file));
		// Resets to the type's default icon, dropping any thumbnail of the old file.
		mIcon = FileUtil.getDefaultIconForFile(context, file);
	}

	public File getFile() {
		return mFile;
	}

	public String getText() {
		return mText;
	}

	public String getType() {
		return mType;
	}

	public long getSize() {
		return mSize;
	}

	public long getTime() {
		return mTime;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public View getView() {
		return mView;
	}

	public void setView(View view) {
		mView = view;
	}

	public boolean getIsCut() {
		return mIsCut;
	}

	public void setIsCut(boolean isCut) {
		mIsCut = isCut;
	}
}
