/*
 * Cursor adapter whose rows all use the template_list_item layout. newView inflates that layout
 * with the inherited inflater. bindView passes the view, the cursor at its current row and the
 * TemplateHandler given at construction to TemplateItemInflater, which fills the row.
 */
package org.welsalor.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import org.welsalor.base.R;
import org.welsalor.base.other.TemplateItemInflater;

public class TemplateCursorAdapter extends BaseCursorAdapter {
	private TemplateHandler mTemplateHandler;
	public TemplateCursorAdapter(Context context, Cursor c, TemplateHandler helper) {
		super(context, c);
		mTemplateHandler = helper;
	}
	
		
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		TemplateItemInflater.inflate(v, cursor, mTemplateHandler);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.template_list_item, null);
	}

}
