// GreenDroid list host: the createLayout() layout holds the android.R.id.list ListView, whose
// clicks go to onListItemClick and so to the wrapper.
package org.welsalor.gdbase.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.CategoryListWrapper;
import org.welsalor.base.activity.ListActivityWrapper;
import org.welsalor.base.other.TemplateList;
import org.welsalor.gdbase.R;

public class BaseGDListActivity extends BaseGDActivity {

	/**
	 * A template list host left with the default gets the category list.
	 */
	@Override
	protected ActivityWrapper createWrapper() {
		// The check is on the runtime class, so a subclass implementing TemplateList gets the
		// category wrapper unless it overrides this method.
		return this instanceof TemplateList ? new CategoryListWrapper(this) : new ListActivityWrapper(this);
	}

	@Override
	public int createLayout() {
		return R.layout.list_with_empty_view;
	}

	@Override
	protected void initContentView() {
		// Unlike the base host, this ignores any view the wrapper makes; the layout must contain
		// android.R.id.list, or getListView returns null on the next line.
		getContentView();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick((ListView) parent, view, position, id);
			}
		});
		// The empty view is optional; without R.id.empty, an empty list just shows nothing.
		TextView empty = (TextView) findViewById(R.id.empty);
		if (empty != null) {
			// A null message keeps the text already in the layout.
			if (getListEmptyMessage() != null)
				empty.setText(getListEmptyMessage());
			getListView().setEmptyView(empty);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Only list wrappers get prepareDialog; other wrappers get just the platform step.
		if (mWrapper instanceof ListActivityWrapper)
			((ListActivityWrapper) mWrapper).prepareDialog(id, dialog);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		mWrapper.onListItemClick(l, v, position, id);
	}

	@Override
	public ListView getListView() {
		// Looked up on each call rather than cached, so it follows the current content view.
		return (ListView) findViewById(android.R.id.list);
	}

	@Override
	public ListAdapter getListAdapter() {
		return getListView().getAdapter();
	}

	@Override
	public void setListAdapter(ListAdapter listAdapter) {
		getListView().setAdapter(listAdapter);
	}
}
