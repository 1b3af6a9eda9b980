package org.welsalor.base.input;

import android.app.Activity;
import android.database.Cursor;

import org.welsalor.base.ActivityHelper;

/**
 * Single-choice row whose choices are the rows of a cursor: the value is the chosen row's id
 * (column indexValueId), shown by its name (column indexName); -1 for none.
 */
public class CursorSingleSelectInput extends BaseSelectInput implements
		ActivityHelper.onSingleChoiceSelectedListener {
	private String mTitle;
	private Cursor mCursor;
	private int mIndexValueId;
	private int mIndexName;
	private long mInitValue;
	private long mValue;

	public CursorSingleSelectInput(Activity activity, long valueId, int labelId, String title,
			Cursor cursor, int indexValueId, int indexName, boolean paddingView) {
		super(activity, labelId, paddingView);
		mTitle = title;
		mCursor = cursor;
		mIndexValueId = indexValueId;
		mIndexName = indexName;
		mInitValue = mValue = valueId;
		// Shows the name of the row whose id is the value.
		if (cursor != null) {
			// Rewinds first, because the cursor may have been left anywhere. If no row has this
			// id, the text is not set here.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				if (cursor.getLong(indexValueId) == valueId) {
					setText(cursor.getString(indexName));
					break;
				}
			}
		}
	}

	@Override
	protected void showInput() {
		// The dialog reads the cursor from before its first row.
		mCursor.moveToPosition(-1);
		ActivityHelper.me().showSingleChoicDialog(getContext(),
				mTitle != null ? mTitle : makeDialogTitle(), -1, mCursor, mIndexValueId,
				(int) mValue, mIndexName, this);
	}

	@Override
	public void onSelected(int which, long id, String text) {
		long old = mValue;
		mValue = id;
		setText(text);
		// Picking the same row again refreshes the text but notifies nobody.
		if (old != id) {
			notifyValueChange(old, id);
		}
	}

	public long getValue() {
		return mValue;
	}

	@Override
	public boolean isInvalid() {
		// Only a negative id is invalid; 0 counts as a value.
		return mValue < 0;
	}

	@Override
	public boolean isModified() {
		return mValue != mInitValue;
	}
}
