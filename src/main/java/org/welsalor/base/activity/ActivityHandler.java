/*
 * Operations that a hosting activity exposes to its wrapper: list view and adapter access,
 * entry-point and main-point flags, the empty-list message, and pass-throughs named for the
 * superclass back, key and finish-from-child handling.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public interface ActivityHandler
{
	public ListView getListView();

	public void superFinishFromChild(Activity child);
	
	public boolean isEntryPoint();
	
	public boolean isMainPoint();
	
	public void superOnBackPressed();
	
	public ListAdapter getListAdapter();
	
	public boolean superOnKeyUp(int keyCode, KeyEvent evt);

	public boolean superOnKeyDown(int keyCode, KeyEvent evt);
	
	public void setListAdapter(ListAdapter listAdapter);
	
	public CharSequence getListEmptyMessage();
}
