/*
 * Base tab host screen that, like the list base, forwards lifecycle events, toasts and dialog
 * requests to the shared ActivityHelper instance along with its entry-point flag. Here only
 * isEntryPoint controls the Back quit path and the Quit menu item, and the Log item needs debug
 * mode alone. It also holds a single progress dialog reference, set by showProgress and cleared by
 * hideProgress.
 */
package org.welsalor.base.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.AdsManager;
import org.welsalor.base.Config;
import org.welsalor.base.R;

public class BaseTabActivity extends TabActivity {
    /**
     * Ids matched in onOptionsItemSelected; a subclass menu item reusing one of these values would
     * be consumed here instead of reaching the subclass.
     */
    private static final int MENU_LOG = 5001;
    private static final int MENU_RECOMMEND = 5002;
    private static final int MENU_QUIT = 5003;
    
    protected void showProgress(final String message) {
        // Each call creates a new dialog and overwrites the stored reference, so hideProgress
        // dismisses only the latest one.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        // Back can cancel the dialog, but a touch outside it cannot.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		ActivityHelper.me().onStop(this, isEntryPoint());
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
		// Overriding ignoreRestart to return true skips only the helper's restart handling; the
		// platform onRestart still runs.
		if (ignoreRestart() == false) {	
			ActivityHelper.me().onRestart(this, isEntryPoint());
		}
    }
    
    protected boolean ignoreRestart() {
    	return false;
    }
    
    protected void hideProgress() {
        // Because of the null check, a call with no open dialog, or a second call, does nothing;
        // clearing the field keeps it that way.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Hook for subclasses; true routes Back through the quit check and adds the Quit menu item.
     * The flag is also passed to every ActivityHelper lifecycle call.
     */
    protected boolean isEntryPoint() {
        return false;
    }
	
    protected void toastLong(final int res) {
    	ActivityHelper.me().toastLong(res);
    }
    
    protected void toastShort(final int res) {
    	ActivityHelper.me().toastShort(res);
    }
    
    protected void toastShort(final  String msg) {
    	ActivityHelper.me().toastShort(msg);
    }
    
    protected void showYesNoDialog(final String msg, final android.content.DialogInterface.OnClickListener listener) {
		ActivityHelper.me().showYesNoDialog(this, msg, listener);
	}
    
    protected void showAlertDialog(final String msg, final android.content.DialogInterface.OnClickListener listener) {
		ActivityHelper.me().showAlertDialog(this, msg, listener);
	}
    
    protected void showMultiChoiceDialog(final int title, final int arrayId, final boolean[] checkedItems, 
			final android.content.DialogInterface.OnClickListener listener, final android.content.DialogInterface.OnMultiChoiceClickListener itemListener) {
		ActivityHelper.me().showMultiChoiceDialog(this, title, arrayId, checkedItems, listener, itemListener);
	}
	
	protected void showMultiChoiceDialog(final String title, final Cursor cursor, final int checkedIndex, final int nameIndex, final org.welsalor.base.ActivityHelper.onMultiChoiceSelectedListener listener) {
		ActivityHelper.me().showMultiChoiceDialog(this, title, cursor, checkedIndex, nameIndex, listener);
	}
	
	protected void showSingleChoicDialog(final int title, final int checkedItem, final Cursor cursor, final int idIndex, final int defaultId, final int nameIndex, final org.welsalor.base.ActivityHelper.onSingleChoiceSelectedListener listener) {
		ActivityHelper.me().showSingleChoicDialog(this, title, checkedItem, cursor, idIndex, defaultId, nameIndex, listener);
	}
	
	protected void showSingleChoicDialog(final int title, final int arrayId, final int defaultIndex, final android.content.DialogInterface.OnClickListener listener) {
		ActivityHelper.me().showSingleChoicDialog(this, title, arrayId, defaultIndex, listener);
	}
	
	protected void showTimePicker(final int titleId, final int hour, final int minute, final org.welsalor.base.ActivityHelper.onTimeSelectedListener listener) {
		ActivityHelper.me().showTimePicker(this, titleId, hour, minute, listener);
	}
	
	protected void showTimePicker(final int titleId, final org.welsalor.base.ActivityHelper.onTimeSelectedListener listener) {
		ActivityHelper.me().showTimePicker(this, titleId, listener);
	}
	
	protected void showDatePicker(final int titleId, final org.welsalor.base.ActivityHelper.onDateSelectedListener listener) {
		ActivityHelper.me().showDatePicker(this, titleId, listener);
	}
	
	public void showQuitDialog() {
		ActivityHelper.me().showQuitDialog(this);
	}
	
    /**
     * The open progress dialog, or null when none is showing through this class.
     */
    private ProgressDialog mProgressDialog;
    
	@Override
	public void onBackPressed() {
	    // Non-entry screens keep the platform Back; entry screens go through onBack.
	    if (!isEntryPoint()) {
            super.onBackPressed();
        } else {
            onBack();
        }
	}
    
    private void onBack() {
        // Checked again because onKeyUp also calls onBack. super.onBackPressed here is
        // TabActivity's, so it leaves without re-entering this override.
        if (isEntryPoint()) {
            if (Config.me().isDiableQuitConfirm()) {
                super.onBackPressed();
            } else {
                showQuitDialog();
            }
        }
    }
	
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // On an entry screen the initial Back press (repeat count 0) is tracked and consumed, so
        // the action waits for the release.
        if (isEntryPoint() && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Only a tracked, non-canceled Back release triggers onBack; any other key event goes to
        // TabActivity.
        if (isEntryPoint() &&  (keyCode == KeyEvent.KEYCODE_BACK)
                && event.isTracking() && !event.isCanceled()) {
            onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	if (AdsManager.me().isShowOffers()) {
    		menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, R.string.recommend);
    	}
        // Unlike the list base, the Log item depends on debug mode alone.
        if (ActivityHelper.me().enableDebug())
            menu.add(Menu.NONE, MENU_LOG, Menu.NONE, "Log");
        if (isEntryPoint())
        	menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, R.string.quit);
        
        // Returning true shows the menu even when no item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == MENU_LOG) {
            startActivity(new Intent(this, ActivityHelper.me().getLogActivityClass()));
        } else if (item.getItemId() == MENU_RECOMMEND) {
        	AdsManager.me().showRewardlessOffers(this);
        } else if (item.getItemId() == MENU_QUIT) {
            // Quit finishes this activity without the confirmation used for Back.
            finish();
        } 
        else {
        	// Unmatched ids go to TabActivity, so subclass items still work.
        	return super.onOptionsItemSelected(item);
        }
        
    	return true;
    }
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifecycle overrides call the platform first, then pass this activity and its entry-point
		// flag to the helper.
		ActivityHelper.me().onCreate(this, isEntryPoint());
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	ActivityHelper.me().onResume(this, isEntryPoint());
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	ActivityHelper.me().onPause(this, isEntryPoint());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.me().onDestroy(this, isEntryPoint());
    }
}
