/*
 * User-defined category that matches a comma-separated extension list and carries an id. It is
 * always lazy and is filled from the shared scan's extension map.
 */
package org.welsalor.fmbase.category;

import android.content.Context;

public class CustomFileCategory extends AbstractFileCategory implements
		AbstractFileCategory.FileCollectorListener {
	private String mFileExt;
	private long mId;

	public CustomFileCategory(final Context context, final int icon,
			final String name, final String fileExt, final long id) {
		super(context, icon, name);
		this.mFileExt = fileExt;
		this.mId = id;
	}

	public long getId() {
		return mId;
	}

	@Override
	public boolean isCustomized() {
		return true;
	}

	@Override
	public boolean isLazyLoad() {
		return true;
	}

	@Override
	public void onFinished() {
		updateCount(mFileList.size());
		mLoadFinished = true;
	}

	/**
	 * Replaces the name and extensions, then reloads; init clears the old matches first.
	 */
	public void update(final String name, final String extension) {
		mName = name;
		mFileExt = extension;
		init();
	}

	@Override
	protected void updateFileList() {
		// "jpg,png" splits into "jpg" and "png"; split does not trim, so any spaces stay part of
		// the keys.
		collecFilesBySuffix(this, mFileExt.split(","));
	}

}
