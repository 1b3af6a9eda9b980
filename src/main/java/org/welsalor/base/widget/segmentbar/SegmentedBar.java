/*
 * A horizontal row of equal-width title labels, added in order by addSegment, so a label's child
 * index is its segment position. A tap selects that label and then reports its index to the single
 * registered listener, while setCurrentSegment changes the selection without reporting.
 */
package org.welsalor.base.widget.segmentbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welsalor.base.R;

/**
 * The row of segment titles of a SegmentedHost; a tap on a title selects that segment.
 */
public class SegmentedBar extends LinearLayout implements View.OnClickListener {
	public interface OnSegmentChangeListener {
		void onSegmentChange(int index);
	}

	private OnSegmentChangeListener mListener;

	public SegmentedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnSegmentChangeListener(OnSegmentChangeListener listener) {
		mListener = listener;
	}

	public void addSegment(CharSequence title) {
		TextView segment = new TextView(getContext());
		segment.setText(title);
		segment.setGravity(Gravity.CENTER);
		segment.setTextColor(0xFF000000);
		// 8 dp of padding on every side, converted to pixels with the screen density; at density 2
		// this is 16 px.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		segment.setPadding(pad, pad, pad, pad);
		segment.setBackgroundResource(R.drawable.segment_label);
		segment.setOnClickListener(this);
		// Width 0 with weight 1 splits the bar's width equally among all labels.
		addView(segment, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setCurrentSegment(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside 0..count-1, such as -1, leaves every label unselected.
			getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		// The label is marked selected before the listener runs, so the listener sees the new
		// selection.
		setCurrentSegment(index);
		if (mListener != null) {
			mListener.onSegmentChange(index);
		}
	}
}
