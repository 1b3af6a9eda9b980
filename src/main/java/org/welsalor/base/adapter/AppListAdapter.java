/*
 * Supplies a fixed list of app entries to an Android list view. The constructor fills an in-memory
 * list of AppInfo records through addInfo, each holding resource ids for an icon, a name, a short
 * and a long description, plus a package name string. The BaseAdapter methods then read that list
 * by position. getView builds a row for a position and copies the record's four resources into the
 * row's child views.
 */
package org.welsalor.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.welsalor.base.R;

public class AppListAdapter extends BaseAdapter {
	/**
	 * Insertion order is display order, since getItem and getView index straight into this list.
	 */
	private ArrayList<AppInfo> mAppList;
	private Context mContext;

	public AppListAdapter(Context context) {
		mContext = context;
		mAppList = new ArrayList<AppInfo>();
		// Eight entries are added, and the order of these calls is the order of the rows.
		addInfo(R.drawable.app_icon_mm, R.string.app_name_mm,
				R.string.app_short_mm, R.string.app_desc_mm,
				"org.welsalor.mm");
		addInfo(R.drawable.app_icon_tt, R.string.app_name_tt,
				R.string.app_short_tt, R.string.app_desc_tt,
				"org.welsalor.tt");
		
		addInfo(R.drawable.app_icon_aa, R.string.app_name_aa,
				R.string.app_short_aa, R.string.app_desc_aa,
				"org.welsalor.aa");

		addInfo(R.drawable.app_icon_fm, R.string.app_name_fm,
				R.string.app_short_fm, R.string.app_desc_fm,
				"org.welsalor.fm");

		addInfo(R.drawable.app_icon_rss, R.string.app_name_rss,
				R.string.app_short_rss, R.string.app_desc_rss,
				"org.welsalor.rss");

		addInfo(R.drawable.app_icon_tl, R.string.app_name_tl,
				R.string.app_short_tl, R.string.app_desc_tl,
				"org.welsalor.tl");


		addInfo(R.drawable.app_icon_ns, R.string.app_name_ns,
				R.string.app_short_ns, R.string.app_desc_ns,
				"org.welsalor.ns");
		
		addInfo(R.drawable.app_icon_fb, R.string.app_name_fb,
				R.string.app_short_fb, R.string.app_desc_fb,
				"org.welsalor.fb");
		

	}

	/**
	 * Stores resource ids rather than strings, so the text is looked up only when the TextViews
	 * are bound.
	 */
	private void addInfo(int icon, int name, int sDesc, int desc,
			String packageName) {
		AppInfo app = new AppInfo();
		app.icon = icon;
		app.name = name;
		app.shortDesc = sDesc;
		app.desc = desc;
		app.packageName = packageName;
		mAppList.add(app);
	}

	public int getCount() {
		return mAppList.size();
	}

	public Object getItem(int index) {
		return mAppList.get(index);
	}

	/**
	 * The row id is just the position, so ids shift if entries are reordered.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(int index, View v, ViewGroup parent) {
		LayoutInflater flater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view passed in is ignored, so every call inflates a new row, and it is
		// inflated with no parent root.
		v = flater.inflate(R.layout.app_list_item, null);
		AppInfo info = (AppInfo) getItem(index);

		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageResource(info.icon);

		TextView name = (TextView) v.findViewById(R.id.name);
		// setText with an int looks up the string resource whose id is stored in the record.
		name.setText(info.name);

		TextView shortDesc = (TextView) v.findViewById(R.id.sdesc);
		shortDesc.setText(info.shortDesc);

		TextView desc = (TextView) v.findViewById(R.id.desc);
		desc.setText(info.desc);

		return v;
	}
}
