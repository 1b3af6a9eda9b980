package org.welsalor.base.widget.segmentbar;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a SegmentedHost with its segments: a title for the bar and a content view for each.
 */
public abstract class SegmentedAdapter {
	/**
	 * Positions run 0..getCount()-1, and each one gets one title and one view.
	 */
	public abstract int getCount();

	public abstract CharSequence getSegmentTitle(int position);

	/**
	 * Creates the content of segment position; the host asks once per segment and keeps the view.
	 */
	public abstract View getView(int position, ViewGroup parent);
}
