// Adapter over a plain list of items; subclasses inflate rows with mInflater.
package org.welsalor.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<?> mList;

	public BaseListAdapter(Context context, List<?> list) {
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as empty, so getItem, which does not check for null, is not reached
		// by an AdapterView.
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id stays with a row only while the list order is
		// unchanged.
		return position;
	}
}
