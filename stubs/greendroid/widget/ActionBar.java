// Stand-in for GreenDroid's ActionBar: a horizontal bar with the title on the left and the items
// on the right; a click on an item reports its position (0 = the first added).
package greendroid.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike GreenDroid's ActionBar, this stub has no home button, so the listener never gets
 * GreenDroid's home position of -1.
 */
public class ActionBar extends LinearLayout {

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private final TextView mTitleView;
	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mListener;

	private final OnClickListener mItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i).getItemView() == v) {
					if (mListener != null) {
						mListener.onActionBarItemClicked(i);
					}
					return;
				}
			}
		}
	};

	public ActionBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.DKGRAY);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		setMinimumHeight(6 * padding);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(18);
		mTitleView.setSingleLine();
		mTitleView.setPadding(padding, 0, padding, 0);
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setOnTitleViewClickListener(View.OnClickListener listener) {
		mTitleView.setOnClickListener(listener);
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			ActionBarItem item = klass.getDeclaredConstructor().newInstance();
			item.setActionBar(this);
			return item;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + klass.getName(), e);
		}
	}

	/**
	 * Only the Add and Edit types exist here, drawn with platform menu icons; GreenDroid offers
	 * many more item types, each with its own icon.
	 */
	public ActionBarItem addItem(ActionBarItem.Type type) {
		ActionBarItem item = newActionBarItem(NormalActionBarItem.class);
		switch (type) {
		case Add:
			item.setDrawable(android.R.drawable.ic_menu_add).setContentDescription("Add");
			break;
		case Edit:
			item.setDrawable(android.R.drawable.ic_menu_edit).setContentDescription("Edit");
			break;
		}
		return addItem(item);
	}

	public ActionBarItem addItem(ActionBarItem item) {
		item.setActionBar(this);
		View view = item.getItemView();
		view.setOnClickListener(mItemClickListener);
		mItems.add(item);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return item;
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}

	public void removeItem(int position) {
		if (position >= 0 && position < mItems.size()) {
			removeView(mItems.remove(position).getItemView());
		}
	}
}
