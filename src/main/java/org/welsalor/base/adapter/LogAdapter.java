/*
 * Binds rows of a log cursor to log_item views. Columns are read by the fixed BaseConst
 * INDEX_LOG_* positions, so the cursor must be queried with that column order. bindView colours
 * the content by level, fills in the class column and formats the long time column through
 * DateUtil.
 */
package org.welsalor.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.welsalor.base.BaseConst;
import org.welsalor.base.R;
import org.welsalor.base.util.DateUtil;

public class LogAdapter extends CursorAdapter{
	/**
	 * Created lazily from the context given to the first newView call and reused for later rows.
	 */
	private LayoutInflater mLayoutInflater;
	public LogAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View v, Context c, Cursor curosr) {
		TextView tv = (TextView) v.findViewById(R.id.content);
		// BaseConst.LOG_LEVEL_ERROR entries are shown in red
		if(curosr.getInt(BaseConst.INDEX_LOG_LEVEL) == BaseConst.LOG_LEVEL_ERROR){
			tv.setTextColor(Color.RED);
		}else{
			tv.setTextColor(Color.BLACK);
		}
		
		tv.setText(curosr.getString(BaseConst.INDEX_LOG_CONTENT));			
		tv = (TextView) v.findViewById(R.id.clz);
		tv.setText(curosr.getString(BaseConst.INDEX_LOG_CLASS));
		
		tv = (TextView) v.findViewById(R.id.time);
		tv.setText(DateUtil.dateTimeSecondString(curosr.getLong(BaseConst.INDEX_LOG_TIME)));
	}

	@Override
	public View newView(Context c, Cursor curosr, ViewGroup group) {
		if(mLayoutInflater == null){
			mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}		
		// Inflated with no parent root; the cursor is not read here, because bindView fills the
		// row.
		return mLayoutInflater.inflate(R.layout.log_item, null);
	}

}
