/*
 * Base CursorAdapter for other adapters to extend. It keeps the context and gets a LayoutInflater
 * once in the constructor, for use in newView. It also offers helpers that write text into a child
 * TextView chosen by id. Its own bindView does nothing and newView returns null, so a subclass
 * such as TemplateCursorAdapter overrides both.
 */
package org.welsalor.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class BaseCursorAdapter extends CursorAdapter{
	protected LayoutInflater mInflater;

	protected Context mContext;

	public BaseCursorAdapter(Context context, Cursor c){
		super(context,c);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does nothing when the view has no child with that id, so one helper can serve row layouts
	 * that lack some fields.
	 */
	protected void setTextViewText(View v, int resId, String val){
		TextView tv = (TextView) v.findViewById(resId);
		if(tv != null){
			tv.setText(val);
		}		
	}

	/**
	 * Reads the column at the given index from the cursor's current row, then writes it through
	 * the string overload.
	 */
	protected void setTextViewText(View v, int resId, Cursor c, int index){
		setTextViewText(v, resId, c.getString(index));
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}


	
}
