/*
 * List-backed counterpart of TemplateCursorAdapter. The list is handed to BaseListAdapter, whose
 * mInflater is used here. getView ignores the recycled view, inflates a new template_list_item for
 * each position, and fills it through TemplateItemInflater with the handler.
 */
package org.welsalor.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.welsalor.base.R;
import org.welsalor.base.other.TemplateItemInflater;

public class TemplateListAdapter extends BaseListAdapter{
	
	private TemplateHandler mTemplateHandler;
	public TemplateListAdapter(List<?> l, TemplateHandler helper, Context context){
		super(context,l);
		mTemplateHandler = helper;
	}
	
	@Override
	public View getView(int index, View v, ViewGroup parent) {
		v = mInflater.inflate(R.layout.template_list_item, null);
		TemplateItemInflater.inflate(v, getItem(index), mTemplateHandler);
		return v;
	}

}
