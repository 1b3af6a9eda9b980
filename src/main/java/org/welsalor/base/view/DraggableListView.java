package org.welsalor.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.welsalor.base.R;

/**
 * A ListView whose rows can be dragged by their grabber view (R.id.grabber) to a new place; on
 * release the drop listener gets the old and the new position. The dragged row follows the finger.
 */
public class DraggableListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	// Kept for the owner; rows are removed through their own delete button, not by a gesture.
	private RemoveListener mRemoveListener;
	private View mDragView;
	private int mDragFrom;
	private int mDownY;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag can only start on a down event, and only once a drop listener is set.
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// getChildAt counts visible rows only, hence the first visible position is
				// subtracted.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(R.id.grabber);
				if (grabber != null && grabber.getVisibility() == VISIBLE) {
					Rect r = new Rect();
					grabber.getDrawingRect(r);
					// The grabber's rect is in its own coordinates; it is moved into the list's to
					// compare with the touch.
					offsetDescendantRectToMyCoords(grabber, r);
					if (r.contains(x, y)) {
						mDragView = row;
						mDragFrom = position;
						mDownY = y;
						// Taking the gesture here sends the later events to onTouchEvent instead
						// of the row.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Only the drawn place moves; the layout stays, which rowAt relies on.
			mDragView.setTranslationY(y - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row goes back in place first; a cancel drops nothing.
			mDragView.setTranslationY(0);
			mDragView = null;
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				int to = rowAt(y);
				// Dropping on the starting row reports nothing.
				if (to != mDragFrom) {
					mDropListener.drop(mDragFrom, to);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The position of the row whose layout place (not its drawn place: the dragged row is drawn
	 * under the finger) holds y; above the first row gives the first, below the last the last.
	 */
	private int rowAt(int y) {
		int position = getFirstVisiblePosition();
		// Starts at 1: above the second row's top, everything maps to the first visible row.
		for (int i = 1; i < getChildCount(); i++) {
			if (y >= getChildAt(i).getTop()) {
				position = getFirstVisiblePosition() + i;
			}
		}
		return position;
	}
}
