package org.welsalor.base.widget.segmentbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.welsalor.base.R;

/**
 * A bar of segment titles above a content frame (R.layout.segment) that shows the selected
 * segment's view from a SegmentedAdapter.
 */
public class SegmentedHost extends LinearLayout {
	private SegmentedBar mSegmentedBar;
	private FrameLayout mContentView;
	private SegmentedAdapter mAdapter;
	private View[] mViews;
	/**
	 * Stays -1 until setAdapter shows a segment.
	 */
	private int mSelected = -1;

	public SegmentedHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Attaches the layout's views to this host, so the findViewById calls below can find the
		// bar and the frame.
		LayoutInflater.from(context).inflate(R.layout.segment, this, true);
		mSegmentedBar = (SegmentedBar) findViewById(R.id.segmented_bar);
		mContentView = (FrameLayout) findViewById(R.id.segmented_content_view);
		mSegmentedBar.setOnSegmentChangeListener(new SegmentedBar.OnSegmentChangeListener() {
			@Override
			public void onSegmentChange(int index) {
				showSegment(index);
			}
		});
	}

	public SegmentedBar getSegmentedBar() {
		return mSegmentedBar;
	}

	/**
	 * Shows the adapter's segments; initialSegment is clamped to those there are (a saved index
	 * may come from a mode with more segments).
	 */
	public void setAdapter(SegmentedAdapter adapter, int initialSegment) {
		mAdapter = adapter;
		mViews = new View[adapter.getCount()];
		// Drops the previous adapter's titles, so that bar positions match the new adapter.
		mSegmentedBar.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mSegmentedBar.addSegment(adapter.getSegmentTitle(i));
		}
		// Clamped to 0..count-1. A saved 3 with two segments shows segment 1, and a negative value
		// shows 0.
		showSegment(Math.max(0, Math.min(initialSegment, adapter.getCount() - 1)));
	}

	public int getSelectedSegment() {
		return mSelected;
	}

	private void showSegment(int index) {
		mSelected = index;
		mSegmentedBar.setCurrentSegment(index);
		// Each view is made the first time its segment is shown and reused after that, so a
		// segment keeps its state while others are shown.
		if (mViews[index] == null) {
			mViews[index] = mAdapter.getView(index, mContentView);
		}
		mContentView.removeAllViews();
		mContentView.addView(mViews[index]);
	}
}
