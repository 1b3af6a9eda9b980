/*
 * Shows a list of items described by a TemplateHandler and adds confirmed single-item delete,
 * optional rename, drag reordering and a batch-delete mode on top of ListActivityWrapper.
 * Subclasses supply the handler and the adapter through the two abstract factories, and override
 * hooks such as deleteItem, updateItemPos, requestAddItem and supportRename to act on their data.
 * The handler calls back through TemplateListener to mark rows: delete marks go into mCheckStates,
 * which DeleteSelectedTask reads, and selections go into mSelectItems. mCurrentId, mCurrentPos and
 * mCurrentTitle hold the row chosen by a click, context menu, swipe or request until the dialog
 * that acts on it runs.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.base.dao.BaseCategoryDao;
import org.welsalor.base.other.TemplateItem;
import org.welsalor.base.other.TemplateList;
import org.welsalor.base.view.DraggableListView;

/**
 * onCreate expects the list view to be a DraggableListView and the layout to hold
 * R.id.deleteAllBtn, and getTemplateList expects the host activity to be a TemplateList.
 */
public abstract class TemplateListActivityWrapper extends ListActivityWrapper implements TemplateHandler.TemplateListener {
	public static final int DIALOG_RENAME = 2;
	public TemplateHandler mTemplateHandler;
	
	/**
	 * Adapter last set by refresh or RefreshTask; drag, swipe and click callbacks look rows up
	 * here by position, so it must be the adapter on screen.
	 */
	private ListAdapter mAdapter;
	/**
	 * mCurrentPos, mCurrentId and mCurrentTitle are written by whichever callback picked a row and
	 * read later by the delete and rename dialogs.
	 */
	protected int mCurrentPos;
	protected long mCurrentId;
	protected String mCurrentTitle;

	public TemplateListActivityWrapper(Activity activity) {
		super(activity);
	}

	public boolean supportAdd() {
		return true;
	}
	
	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The row is looked up at its old position before refresh replaces the adapter, so the
			// new order shown comes from whatever updateItemPos stored.
			updateItemPos(mTemplateHandler.getId(mAdapter.getItem(from)), from, to);
			refresh();
		}
	};

	protected void updateItemPos(long id, int from, int to) {
	}
	
	private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// A swipe does not delete by itself: it records the row and asks for confirmation, and
			// deleteItem runs only if OK is pressed.
			mCurrentId = mTemplateHandler.getId(mAdapter.getItem(which));
			mCurrentTitle = mTemplateHandler.getTopLeft(mAdapter.getItem(which)).text;
			showDeleteDialog();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler must exist before anything below, because updateActionBarItem and the
		// listeners read it; registering this class lets the handler report checkbox changes.
		mTemplateHandler = createTemplateHandler();
		mTemplateHandler.settTemplateListener(this);

		DraggableListView tlv = (DraggableListView) getListView();
		
		registerForContextMenu(tlv);
		
		// Without drag support onDrop and onRemove are never registered, so updateItemPos is not
		// reached from the list.
		if (mTemplateHandler.supportDrag()) {
			tlv.setDropListener(onDrop);
			tlv.setRemoveListener(onRemove);

		}
		tlv.getAdapter();
		updateActionBarItem();
		mDeleteAllBtn = (Button) findViewById(R.id.deleteAllBtn);
		mDeleteAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Batch delete asks first; DeleteSelectedTask starts only from the positive
				// button.
				showYesNoDialog(getString(R.string.msg_delete_selected), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteSelectedTask().execute();
					}
				});
			}
		});
	}

	// While the checkers are shown only the finish item is offered
	protected void updateActionBarItem() {
		if (mTemplateHandler.isShowChecker()) {
			if (supportAdd()) {
				getTemplateList().hideAddMenu();
				getTemplateList().hideEditMenu();
			} else {
				getTemplateList().hideAddMenu();
			}
			getTemplateList().showFinishMenu();
		} else {
			// Outside checker mode finish is hidden, add is shown when supported and edit only
			// when the handler supports batch delete.
			getTemplateList().hideFinishMenu();
			if (supportAdd()) {
				getTemplateList().showAddMenu();
			}
			if (mTemplateHandler.supportBatchDelete()) {
				getTemplateList().showEditMenu();
			}
		}
	}
	
	@Override
	public void onActionBarItemClicked(int pos) {
		if (pos == 0) {
			if (mTemplateHandler.isShowChecker()) {
				onHandleBatchItemClick();
			} else if (supportAdd()) {
				requestAddItem();
			} else if (mTemplateHandler.supportBatchDelete()) {
				onHandleBatchItemClick();
			}
		}
		if (pos == 1) {
			onHandleBatchItemClick();
		}
	}
	
	protected abstract TemplateHandler createTemplateHandler();

	/**
	 * Callers must set mCurrentId and mCurrentTitle first; a title such as "Food" is formatted
	 * into msg_delete, while a null title falls back to msg_delete_no_name.
	 */
	private void showDeleteDialog() {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View confirmView = factory.inflate(R.layout.category_delete_confirm, null);
		TextView message = (TextView) confirmView.findViewById(R.id.message);
		if (mCurrentTitle != null) {
			message.setText(String.format(getString(R.string.msg_delete), mCurrentTitle));
		} else {
			message.setText(getString(R.string.msg_delete_no_name));
		}
		new MyAlertDialog.MyBuilder(getActivity()).setTitle(R.string.confirm).setView(confirmView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deleting before refresh lets the rebuilt adapter leave the row out.
						deleteItem(mCurrentId);
						dialog.dismiss();
						refresh();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	protected void deleteItem(long id) {
	}
	
	/**
	 * A negative value means no custom label, so onCreateOptionsMenu uses R.string.add.
	 */
	protected int getMenuNewLabel() {
		return -1;
	}
		
	/**
	 * The ids run from Menu.FIRST to Menu.FIRST + 3; DELETE_SELECTED takes the last even though it
	 * is declared second.
	 */
	public static final int MENU_ITEM_ADD = Menu.FIRST;
	public static final int MENU_ITEM_DELETE_SELECTED = Menu.FIRST + 3;
	public static final int MENU_ITEM_DELETE = Menu.FIRST + 1;
	public static final int MENU_ITEM_RENAME = Menu.FIRST + 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int label = getMenuNewLabel();
		if (label < 0) {
			label = R.string.add;
		}
		if (supportAdd()) {
			menu.add(0, MENU_ITEM_ADD, 0, label);
		}
		if (mTemplateHandler.supportBatchDelete()) {
			menu.add(0, MENU_ITEM_DELETE_SELECTED, 0, R.string.batch_delete);
		}
		return true;
	}

	public static final int DIALOG_ADD = 3;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		mCurrentPos = mi.position;
		mCurrentId = mi.id;
		// mCurrentTitle changes only when the handler returns a top-left item, so for other rows
		// it keeps the previous title.
		TemplateItem ti = mTemplateHandler.getTopLeft(getListAdapter().getItem(mi.position));
		if (ti != null) {
			mCurrentTitle = ti.text;
		}
		if (supportRename()) {
			menu.add(0, MENU_ITEM_RENAME, 0, R.string.rename); 
		}
		menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete); 
	}
	
	protected boolean supportRename() {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Unknown items return false so the framework can pass them on to other handlers.
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_ITEM_DELETE:
			requestDelete();
			break;
		case MENU_ITEM_RENAME:
			showDialog(DIALOG_RENAME);
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	protected void requestDelete() {
		showDeleteDialog();
	}

	protected void requestAddItem() {
	}
	
	@Override
	public void requestDelete(long id, String title) {
		mCurrentId = id;
		mCurrentTitle = title;
		requestDelete();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_ITEM_ADD:
			requestAddItem();
			break;
		case MENU_ITEM_DELETE_SELECTED:
			onHandleBatchItemClick();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Toggles checker mode; leaving it hides the delete-all button, refresh rebuilds rows with or
	 * without checkboxes, and the action bar is updated last because it reads the new mode.
	 */
	protected void onHandleBatchItemClick() {
		if (mTemplateHandler.isShowChecker()) {
			mTemplateHandler.setShowChecker(false);
			mDeleteAllBtn.setVisibility(View.GONE);
			refresh();
		} else {
			mTemplateHandler.setShowChecker(true);
			refresh();
		}
		updateActionBarItem();
	}
	
	protected TemplateList getTemplateList() {
		return (TemplateList) getActivity();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(MENU_ITEM_DELETE_SELECTED);
		if (mi != null) {
			// Batch delete is hidden in checker mode, where finish is used to leave it.
			mi.setVisible(!mTemplateHandler.isShowChecker());
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume shows changes made while the screen was away.
		refresh();
	}

	public void refreshWithProgress() {
		new RefreshTask().execute();
	}
	
	public void refresh() {
		// createAdapter runs on the calling thread here; refreshWithProgress moves it off the UI
		// thread instead.
		mAdapter = createAdapter();
		setListAdapter(mAdapter);
	}
	

	
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The add dialog only clears its field: the list may be empty then.
		if (id != DIALOG_RENAME) {
			EditText name = (EditText) dialog.findViewById(R.id.name);
			if (name != null)
				name.setText("");
			return;
		}
		// The rename path reads the row at mCurrentPos as a Cursor, taking the name from column 1
		// and the id from column 0, so the adapter must yield Cursor rows.
		Cursor c = (Cursor) getListAdapter().getItem(mCurrentPos);
		EditText v = (EditText) dialog.findViewById(R.id.name);
		if (id == DIALOG_RENAME && v != null) {
			v.setText(c.getString(1));
			v.selectAll();
		} else if (v != null) {
			v.setText("");
		}
		mCurrentId = c.getInt(0);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dlg = null;
		if (id == DIALOG_ADD) {
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View textEntryView = factory.inflate(R.layout.rename, null);
			dlg = new MyAlertDialog.MyBuilder(getActivity()).setTitle(R.string.new_category).setView(textEntryView)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Dialog dlg = (Dialog) dialog;
							TextView name = (TextView) dlg.findViewById(R.id.name);
							// New entries go straight to BaseCategoryDao rather than through a
							// subclass hook.
							BaseCategoryDao.me().add(name.getText());
							refresh();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			// Opens the soft keyboard with the dialog and resizes the window so the field stays
			// visible.
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else if (id == DIALOG_RENAME) {
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View textEntryView = factory.inflate(R.layout.rename, null);
			dlg = new MyAlertDialog.MyBuilder(getActivity()).setTitle(R.string.rename).setView(textEntryView)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Dialog dlg = (Dialog) dialog;
							TextView newName = (TextView) dlg.findViewById(R.id.name);
							CharSequence name = newName.getText();
							// An empty name is refused with a toast and nothing is written.
							if (name == null || name.length() == 0) {
								Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_LONG).show();
							} else {
								BaseCategoryDao.me().updateName(mCurrentId, newName.getText());
								refresh();
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dlg;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A click records the row; it opens the rename dialog only when supportRename is true,
		// otherwise it just updates the shared state.
		mCurrentId = mTemplateHandler.getId(mAdapter.getItem(position));
		TemplateItem ti = mTemplateHandler.getTopLeft(mAdapter.getItem(position));
		if (ti != null) {
			mCurrentTitle = ti.text;
		}
		mCurrentPos = position;
		if (supportRename()) {
			showDialog(DIALOG_RENAME);
		}
	}

	protected abstract ListAdapter createAdapter();
	
	class RefreshTask extends AsyncTask<Void, Void, ListAdapter> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(getString(R.string.waiting_in_progress));
		}

		@Override
		protected ListAdapter doInBackground(Void... params) {
			// createAdapter runs on a worker thread here, so when this task is used it must not
			// touch views; the adapter is set later on the UI thread in onPostExecute.
			return createAdapter();
		}

		@Override
		protected void onPostExecute(ListAdapter result) {
			super.onPostExecute(result);
			hideProgress();
			mAdapter = result;
			setListAdapter(mAdapter);
		}
	}

	@Override
	public void checkItemToDelete(long id, boolean check) {
		Log.d("CCC", "item to delete " + id + "," + check);
		// Entries are kept with false rather than removed, so the button is shown while any stored
		// value is true: checking 5 gives {5=true} and shows it, unchecking 5 gives {5=false} and
		// hides it.
		if (mCheckStates == null) {
			mCheckStates = new LinkedHashMap<Long, Boolean>();
		}
		mCheckStates.put(id, check);
		boolean show = false;
		for (Long i : mCheckStates.keySet()) {
			if (mCheckStates.get(i)) {
				show = true;
				break;
			}
		}
		mDeleteAllBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void selectItem(Object item, boolean check) {
		if (mSelectItems == null) {
			mSelectItems = new ArrayList<Object>();
		}
		// Selections are separate from delete marks; checking the same item twice adds it twice,
		// and unchecking removes one occurrence.
		if (check) {
			mSelectItems.add(item);
		} else {
			mSelectItems.remove(item);
		}
	}
	
	@Override
	public boolean isItemSelected(Object item) {
		// Matching uses equals through indexOf.
		return mSelectItems != null && mSelectItems.indexOf(item) >= 0;
	}
	
	@Override
	public boolean isItemToBeDeleted(Object item) {
		// A missing map or an id never reported counts as not marked.
		if (mCheckStates != null) {
			Boolean v = mCheckStates.get(mTemplateHandler.getId(item));
			return v != null && v;
		}
		return false;
	}

	protected List<Object> mSelectItems;
	protected Map<Long, Boolean> mCheckStates;
	class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.waiting_in_progress));
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			refresh();
			mDeleteAllBtn.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// deleteItem is called on the worker thread once for each id whose mark is true;
			// refresh and hiding the button wait for onPostExecute on the UI thread.
			for (Long id : mCheckStates.keySet()) {
				if (mCheckStates.get(id)) {
					deleteItem(id);
				}
			}
			return null;
		}
	}

	private Button mDeleteAllBtn;
	
}
