/*
 * Lists the stored time entries from DatetimeDao through a template cursor adapter. Each row shows
 * its name and the moment its day offset, hour and minute point to from today. Adding a row or
 * clicking one opens the edit screen that the subclass names. A click passes the row id in the
 * "_id_" extra, which the edit screen reads into mId to load that row.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Calendar;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateCursorAdapter;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.dao.DatetimeDao;
import org.welsalor.base.other.TemplateItem;
import org.welsalor.base.util.DateUtil;

public abstract class DatetimeListActivityWrapper extends TemplateListActivityWrapper {
	public DatetimeListActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	protected TemplateHandler createTemplateHandler() {
		return new TemplateHandler() {
			@Override
			public boolean supportBatchDelete() {
				return true;
			}

			@Override
			public long getId(Object item) {
				// Each item the adapter hands over is the shared cursor already moved to that row,
				// so it is read at once and never kept.
				Cursor cursor = (Cursor) item;
				return cursor.getLong(BaseConst.INDEX_DT_ID);
			}

			@Override
			public TemplateItem getBottomLeft(Object item) {
				Cursor cursor = (Cursor) item;
				// Builds the shown moment from now: the day column adds whole days, then the hour
				// and minute are set and the seconds cleared. For example, day 1, hour 8 and
				// minute 30 give tomorrow at 08:30:00.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, cursor.getInt(BaseConst.INDEX_DT_DAY));
				c.set(Calendar.HOUR_OF_DAY, cursor.getInt(BaseConst.INDEX_DT_HOUR));
				c.set(Calendar.MINUTE, cursor.getInt(BaseConst.INDEX_DT_MINUTE));
				c.set(Calendar.SECOND, 0);
				return new TemplateItem(DateUtil.dateTimeString(c.getTimeInMillis()));
			}

			@Override
			public TemplateItem getTopLeft(Object item) {
				Cursor cursor = (Cursor) item;
				return new TemplateItem(cursor.getString(BaseConst.INDEX_DT_NAME));
			}
		};
	}

	@Override
	protected ListAdapter createAdapter() {
		Cursor c = DatetimeDao.me().getAll();
		// Hands the cursor to the activity so its lifecycle follows the activity's.
		startManagingCursor(c);
		return new TemplateCursorAdapter(getApplicationContext(), c, mTemplateHandler);
	}

	@Override
	protected void deleteItem(long id) {
		DatetimeDao.me().delete(id);
		ActivityHelper.me().checkAutoBackup(getApplicationContext());
	}

	@Override
	protected int getMenuNewLabel() {
		return R.string.new_datetime;
	}

	@Override
	protected void requestAddItem() {
		// No "_id_" extra, so the edit screen keeps mId at -1 and treats the entry as new.
		startActivity(new Intent(getActivity(), getDateTimeEditActivityClass()));
	}

	@Override
	protected boolean supportRename() {
		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(getActivity(), getDateTimeEditActivityClass());
		intent.putExtra("_id_", mTemplateHandler.getId(getListAdapter().getItem(position)));
		startActivity(intent);
	}

	protected abstract Class getDateTimeEditActivityClass();
}
