// GreenDroid host of an ActivityWrapper: content below the action bar, every callback forwarded to
// the wrapper.
package org.welsalor.gdbase.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBarItem;

import org.welsalor.base.activity.ActivityHandler;
import org.welsalor.base.activity.ActivityWrapper;

/**
 * Lifecycle, key, menu and dialog callbacks are forwarded to mWrapper; the super* methods let the
 * wrapper reach the GreenDroid defaults that the overrides here bypass.
 */
public class BaseGDActivity extends GDActivity implements ActivityHandler {
	/**
	 * Set in onCreate and read by every forwarding method, so none of them works before onCreate
	 * has run.
	 */
	protected ActivityWrapper mWrapper;

	/**
	 * Subclasses override this to pick their wrapper; it is called in onCreate after
	 * super.onCreate.
	 */
	protected ActivityWrapper createWrapper() {
		return new ActivityWrapper(this);
	}

	/**
	 * The wrapper's own view (an input form) if it makes one, else the createLayout() layout.
	 */
	protected void initContentView() {
		View v = mWrapper.createContentView();
		if (v != null)
			setActionBarContentView(v);
		else
			getContentView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wrapper first, then content, then the wrapper's onCreate, so that onCreate can find
		// views in the layout, and subclass code after super.onCreate sees both.
		mWrapper = createWrapper();
		initContentView();
		mWrapper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mWrapper.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWrapper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mWrapper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mWrapper.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWrapper.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the wrapper alone; the GreenDroid default runs only if the wrapper calls
		// superOnBackPressed.
		mWrapper.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events likewise reach the default handling only through superOnKeyDown and
		// superOnKeyUp.
		return mWrapper.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mWrapper.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mWrapper.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// GreenDroid's handling runs only when the wrapper returns false for the item.
		return mWrapper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The platform builds its part first, and the wrapper adds its entries after it.
		super.onCreateContextMenu(menu, v, menuInfo);
		mWrapper.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return mWrapper.onContextItemSelected(item) || super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = mWrapper.onCreateDialog(id);
		// A null from the wrapper leaves the id to the platform's default.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mWrapper.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWrapper.onSaveInstanceState(outState);
	}

	@Override
	public void finishFromChild(Activity child) {
		mWrapper.finishFromChild(child);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only the position reaches the wrapper; the item is dropped and the click always counts
		// as handled.
		mWrapper.onActionBarItemClicked(position);
		return true;
	}

	/**
	 * A host without a list answers null here and ignores setListAdapter; BaseGDListActivity
	 * overrides these to use its ListView.
	 */
	public ListView getListView() {
		return null;
	}

	public ListAdapter getListAdapter() {
		return null;
	}

	public void setListAdapter(ListAdapter listAdapter) {
	}

	public CharSequence getListEmptyMessage() {
		return null;
	}

	/**
	 * Both flags are false for this host.
	 */
	public boolean isEntryPoint() {
		return false;
	}

	public boolean isMainPoint() {
		return false;
	}

	/**
	 * Lets the wrapper call the GreenDroid version that this class's override replaces.
	 */
	public void superFinishFromChild(Activity child) {
		super.finishFromChild(child);
	}

	public void superOnBackPressed() {
		super.onBackPressed();
	}

	public boolean superOnKeyDown(int keyCode, KeyEvent evt) {
		return super.onKeyDown(keyCode, evt);
	}

	public boolean superOnKeyUp(int keyCode, KeyEvent evt) {
		return super.onKeyUp(keyCode, evt);
	}
}
