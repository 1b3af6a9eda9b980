/*
 * Placeholder category with no content: every getter returns zero, null or false, and init and the
 * setters do nothing.
 */
package org.welsalor.fmbase.category;

import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class AddFileCategory implements FileCategory {

	@Override
	public int getCount() {
		return 0;
	}

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	@Override
	public ArrayList<File> getContent() {
		return null;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void init() {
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
		return false;
	}

	@Override
	public void setCountView(final TextView mFileTypeCountTv) {
	}

	@Override
	public void setIndex(final int i) {
	}
}
