/*
 * Contract every category implements: its content and count, display data, index and count view,
 * and the flags that tell callers how it loads.
 */
package org.welsalor.fmbase.category;

import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public interface FileCategory {
	int getCount();

	ArrayList<File> getContent();

	int getIcon();

	int getIndex();

	String getName();

	void init();

	boolean isCustomized();

	boolean isLazyLoad();

	boolean isLoadFinished();

	void setCountView(TextView mFileTypeCountTv);

	void setIndex(int i);
}
