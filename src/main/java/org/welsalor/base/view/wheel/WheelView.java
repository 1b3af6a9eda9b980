/*
 * Draws a vertical wheel of adapter texts around the current item, with a highlighted middle band
 * and an optional label beside it. Drags and flings feed pixel deltas into doScroll, which adds
 * them to a scroll offset and turns each whole item height into a change of current item, clamped
 * to the first and last item. When the finger lifts or a fling ends, justify snaps to the nearest
 * item and resets the offset. Listeners hear every change of the current item.
 */
package org.welsalor.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.adapter.wheel.WheelAdapter;

/**
 * A vertical wheel of adapter items: the middle row is the current item, the rows around it show
 * its neighbours. Dragging or flinging it changes the current item; an optional label is drawn
 * beside the middle row.
 */
public class WheelView extends View {
	/** Item text size in pixels; set it before the wheel is laid out. */
	public int TEXT_SIZE = 24;

	/**
	 * The measured height is five item heights; the middle one is the current item.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int VALUE_COLOR = 0xFF000000;
	private static final int ITEMS_COLOR = 0xFF888888;
	/**
	 * Translucent fill for the band behind the middle row.
	 */
	private static final int CENTER_COLOR = 0x3033B5E5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private String mLabel;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterPaint = new Paint();
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * The scroller's Y from the previous frame, so each frame scrolls only by the difference.
	 */
	private int mLastScrollY;
	// Pixels the rows are moved from their rest place; positive moves them down (towards the
	// previous items).
	private int mScrollingOffset;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mCenterPaint.setColor(CENTER_COLOR);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching the wheel halts a running fling so the finger takes over.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old minus new position, so it is negated: a downward drag gives a
				// positive delta, moving rows towards earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts from a pixel position built from the current item and offset,
				// and the scroller keeps Y between 0 and items times item height.
				mLastScrollY = mCurrentItem * getItemHeight() + mScrollingOffset;
				mScroller.fling(0, mLastScrollY, 0, (int) -velocityY / 2, 0, 0, 0,
						mAdapter.getItemsCount() * getItemHeight());
				postOnAnimation(mFlingRunnable);
				return true;
			}
		});
	}

	private Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			mScroller.computeScrollOffset();
			int currY = mScroller.getCurrY();
			// Each frame passes the change since the previous frame to doScroll.
			int delta = mLastScrollY - currY;
			mLastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (mScroller.isFinished()) {
				// A finished fling snaps to an item instead of resting between two.
				justify();
			} else {
				postOnAnimation(this);
			}
		}
	};

	/**
	 * A current item beyond the new adapter's items moves to its last item (e.g. day 31 when
	 * February's 28 days come in).
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		if (mCurrentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		// Layout is requested because the measured width depends on the adapter's longest item.
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		// Without an adapter nothing can be selected, so any index is ignored.
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// Listeners run only for a real change, after the new item is stored.
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemHeight() {
		// The row height follows the text size: 24 px text gives 48 px rows and a 240 px wheel.
		return TEXT_SIZE * 2;
	}

	/**
	 * Moves the rows by delta pixels; every whole item height passed changes the current item,
	 * stopping at the first and the last item.
	 */
	private void doScroll(int delta) {
		if (mAdapter == null) {
			return;
		}
		mScrollingOffset += delta;
		// Integer division truncates towards zero: with 48 px rows, offset 100 gives count 2 (two
		// items back), offset -50 gives count -1 (one item on).
		int count = mScrollingOffset / getItemHeight();
		int pos = mCurrentItem - count;
		// Clamps at the ends: at item 1 with count 3, pos would be -2, so it becomes 0 and count
		// becomes 1.
		if (pos < 0) {
			count = mCurrentItem;
			pos = 0;
		} else if (pos >= mAdapter.getItemsCount()) {
			count = mCurrentItem - mAdapter.getItemsCount() + 1;
			pos = mAdapter.getItemsCount() - 1;
		}
		int offset = mScrollingOffset;
		setCurrentItem(pos);
		// The offset keeps only what the item change did not use: 100 - 2 * 48 leaves 4 px.
		mScrollingOffset = offset - count * getItemHeight();
		invalidate();
	}

	/**
	 * Settles on the item nearest to the middle once the finger or the fling stops.
	 */
	private void justify() {
		// With 48 px rows half is 24: an offset of 30 moves to the previous item, -30 to the next,
		// anything between stays.
		int half = getItemHeight() / 2;
		if (mScrollingOffset > half) {
			setCurrentItem(mCurrentItem - 1);
		} else if (mScrollingOffset < -half) {
			setCurrentItem(mCurrentItem + 1);
		}
		mScrollingOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || !isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a parent such as a scroll view from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// An up the detector consumed is a fling, which justifies when it ends; other ups and
		// cancels snap at once.
		if ((action == MotionEvent.ACTION_UP && !handled) || action == MotionEvent.ACTION_CANCEL) {
			justify();
		}
		return true;
	}

	private float getLabelWidth() {
		// Leaves a quarter of the text size as a gap between the items and the label.
		return mLabel == null ? 0 : mPaint.measureText(mLabel) + TEXT_SIZE / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		int maxLength = mAdapter == null ? 2 : mAdapter.getMaximumLength();
		// Room for the longest item in "0" widths plus the label and a text size of padding:
		// length 2 with "0" measuring 13 px and no label gives 26 + 24 = 50 px, then resolveSize
		// applies the parent's limits.
		int width = (int) Math.ceil(maxLength * mPaint.measureText("0") + getLabelWidth()) + TEXT_SIZE;
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, mCenterPaint);
		if (mAdapter == null) {
			return;
		}
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = getLabelWidth();
		// The item column is centred in the width left of the label.
		float x = (getWidth() - labelWidth - TEXT_SIZE / 2) / 2;
		// Subtracting the middle of ascent and descent centres the text vertically on its row
		// line.
		float textMiddle = (mPaint.ascent() + mPaint.descent()) / 2;
		// Half is 3, so seven rows are drawn, one beyond each visible edge so rows scrolling in
		// are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = mAdapter.getItem(mCurrentItem + i);
			// A null text leaves its row blank.
			if (text == null) {
				continue;
			}
			mPaint.setColor(i == 0 ? VALUE_COLOR : ITEMS_COLOR);
			mPaint.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(text, x, centerY + i * itemHeight + mScrollingOffset - textMiddle, mPaint);
		}
		if (mLabel != null) {
			mPaint.setColor(VALUE_COLOR);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			// The label sits right-aligned on the middle row and does not move with the scroll
			// offset.
			canvas.drawText(mLabel, getWidth() - TEXT_SIZE / 2, centerY - textMiddle, mPaint);
		}
	}
}
