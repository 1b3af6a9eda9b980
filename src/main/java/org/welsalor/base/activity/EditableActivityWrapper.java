/*
 * Base for screens that create or edit one record and save it on submit. The record id comes from
 * the "_id_" intent extra in onCreate. It picks the edit or new title and decides whether the
 * inputs take their stored defaults. Saving runs subclass onSave, an auto-backup check and then
 * back(), on a background task when enableAsyncSave allows it. Leaving with any modified input, by
 * the back action or the back key, goes through onBackNotSaved, which offers to save first.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.util.Utils;

public class EditableActivityWrapper extends SubmitableActivityWrapper {
	/**
	 * -1 means a new record; above zero means an existing one. An id of 0 gets the new title but
	 * no default values.
	 */
	protected long mId = -1;

	public EditableActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mId = intent.getLongExtra("_id_", -1);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mId > 0) {
			if (getTitleForEdit() > 0) {
				setTitle(getTitleForEdit());
			}
		} else {
			if (getTitleForNew() > 0) {
				setTitle(getTitleForNew());
			}
		}
	}

	@Override
	protected boolean applyDefaultValue() {
		return mId == -1;
	}

	@Override
	protected boolean validate() {
		return validate(false, false);
	}

	protected int getTitleForEdit() {
		return -1;
	}

	protected int getTitleForNew() {
		return -1;
	}

	/**
	 * With async save, onSave and the backup check run in the background, and back() runs only
	 * afterwards in runInMainThread, so the screen closes after the save has finished.
	 */
	protected void handleSave() {
		if (enableAsyncSave()) {
			startAsyncTask(new ActivityCommons.AsyncTaskHandler() {
				@Override
				protected void runInBackground() {
					onSave();
					ActivityHelper.me().checkAutoBackup(getApplicationContext());
				}

				@Override
				protected void runInMainThread() {
					super.runInMainThread();
					back();
				}
			});
		} else {
			onSave();
			ActivityHelper.me().checkAutoBackup(getApplicationContext());
			back();
		}
	}

	/**
	 * Returns false for any message id above zero, showing it as a long toast unless silent; zero
	 * or -1 counts as valid.
	 */
	protected boolean validate(boolean silent, boolean ignoreName) {
		int msg = validateInput();
		if (msg > 0) {
			if (!silent) {
				toastLong(msg);
			}
			return false;
		}
		return true;
	}

	protected int validateInput() {
		return -1;
	}

	protected boolean enableAsyncSave() {
		return false;
	}

	@Override
	public void onBackPressed() {
		for (BaseInput input : mInputList) {
			if (input.isModified()) {
				onBackNotSaved();
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * If ignoreModified is true, the screen leaves without asking. Otherwise, the dialog's save
	 * action validates, then repeats handleSave's save path; a failed validation shows its toast
	 * and keeps the screen open.
	 */
	protected void onBackNotSaved() {
		if (ignoreModified()) {
			superBackPressed();
		} else {
			showSaveDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (validate(false, false)) {
						if (enableAsyncSave()) {
							startAsyncTask(new ActivityCommons.AsyncTaskHandler() {
								@Override
								protected void runInBackground() {
									onSave();
									ActivityHelper.me().checkAutoBackup(getApplicationContext());
								}

								@Override
								protected void runInMainThread() {
									super.runInMainThread();
									back();
								}
							});
						} else {
							onSave();
							ActivityHelper.me().checkAutoBackup(getApplicationContext());
							back();
						}
					}
				}
			});
		}
	}

	private void superBackPressed() {
		// Goes through the activity handler instead of this class's onBackPressed, which would
		// route back here while inputs are still modified.
		getActivityHandler().superOnBackPressed();
	}

	private boolean isModified() {
		for (BaseInput input : mInputList) {
			if (input.isModified()) {
				Utils.debug(this, input.getClass().getCanonicalName() + " values changed");
				return true;
			}
		}
		return false;
	}

	protected boolean ignoreModified() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press (repeat count 0) is tracked and consumed, so that onKeyUp
		// can act once on the key release.
		if (isModified()) {
			if (keyCode == KeyEvent.KEYCODE_BACK
			        && event.getRepeatCount() == 0) {
				event.startTracking();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isModified()) {
			// A tracked, uncancelled release of the back key opens the unsaved-changes path
			// instead of the default back handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
				onBackNotSaved();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onSave() {
	}

	protected void onCancel() {
	}

	protected void back() {
		finish();
	}

	@Override
	protected void onSubmit() {
		handleSave();
	}
}
