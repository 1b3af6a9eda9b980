// Log viewer: the t_log rows, newest first.
package org.welsalor.gdbase.activity;

import android.database.Cursor;
import android.os.Bundle;

import org.welsalor.base.adapter.LogAdapter;
import org.welsalor.base.dao.LogDao;

public class LogActivity extends BaseGDListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Queried once in onCreate; startManagingCursor ties the cursor to this activity's
		// lifecycle, so nothing here closes it.
		Cursor c = LogDao.me().getAll();
		startManagingCursor(c);
		setListAdapter(new LogAdapter(this, c));
	}
}
