/*
 * Base list screen that routes its lifecycle callbacks, toasts and dialog requests to the shared
 * ActivityHelper instance, passing itself and whether it is an entry point. Subclasses mark a
 * screen as an entry or main point by overriding isEntryPoint or isMainPoint. Those flags decide
 * whether Back leaves normally or goes through the quit path, and whether a Quit item appears in
 * the options menu. The menu also gets a recommend item when offers are enabled, and a Log item
 * only when both debug and logging are on.
 */
package org.welsalor.base.activity;

import android.app.ListActivity;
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

public class BaseListActivity extends ListActivity {
    /**
     * Ids matched in onOptionsItemSelected; a subclass menu item that reuses one of these values
     * would be consumed here instead of reaching the subclass.
     */
    private static final int MENU_LOG = 5001;
    private static final int MENU_RECOMMEND = 5002;
    private static final int MENU_QUIT = 5003;

    private static final int MENU_ABOUT = 5004;

    /**
     * Hook for subclasses; returning true makes Back confirm quitting (unless Config disables it)
     * and adds the Quit menu item. The flag is also forwarded to every ActivityHelper lifecycle
     * call.
     */
    protected boolean isEntryPoint() {
        return false;
    }
    
    /**
     * Acts like isEntryPoint for Back and the Quit item, but it is not passed to the
     * ActivityHelper lifecycle calls.
     */
    protected boolean isMainPoint() {
    	return false;
    }
    
    protected void toastLong(final int res) {
    	ActivityHelper.me().toastLong(res);
    }
    
    protected void toastLong(final  String msg) {
    	ActivityHelper.me().toastLong(msg);
    }

    @Override
	protected void onStop() {
		super.onStop();
		ActivityHelper.me().onStop(this, isEntryPoint());
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
		// Subclasses override ignoreRestart to skip only the helper's restart handling; the
		// platform onRestart above still runs.
		if (ignoreRestart() == false) {	
			ActivityHelper.me().onRestart(this, isEntryPoint());
		}
    }
    
    protected boolean ignoreRestart() {
    	return false;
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

	public void showAlertDialog(final String msgText, final int okText, final int cancelText,
			final android.content.DialogInterface.OnClickListener okListener, 
			final android.content.DialogInterface.OnClickListener cancelListener) {
		ActivityHelper.me().showAlertDialog(this, msgText, okText, cancelText, okListener, cancelListener);
	}

	public void showYesNoDialog(final String msgText, final android.content.DialogInterface.OnClickListener yesListener, 
			final android.content.DialogInterface.OnClickListener noListener) {
		ActivityHelper.me().showYesNoDialog(this, msgText, yesListener, noListener);
	}
	
	@Override
	public void onBackPressed() {
	    // Ordinary screens keep the platform behaviour; entry and main screens go through onBack
	    // for the quit check.
	    if (!isEntryPoint() && !isMainPoint()) {
            super.onBackPressed();
        } else {
            onBack();
        }
	}
    
    private void onBack() {
        // The flags are checked again because onKeyUp also calls onBack. super.onBackPressed here
        // is ListActivity's, so it finishes without re-entering this override.
        if (isEntryPoint() || isMainPoint()) {
            // When Config disables the confirmation, Back leaves at once; otherwise the quit
            // dialog decides.
            if (Config.me().isDiableQuitConfirm()) {
                super.onBackPressed();
            } else {
                showQuitDialog();
            }
        }
    }
	
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // On entry and main screens only the initial Back press (repeat count 0) is tracked and
        // consumed, so the action waits for the release in onKeyUp.
        if ((isEntryPoint() || isMainPoint()) && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Acts only on a release that onKeyDown tracked and that was not canceled; a canceled
        // release falls through to the platform.
        if ((isEntryPoint() || isMainPoint()) &&  (keyCode == KeyEvent.KEYCODE_BACK)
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
        // The Log item needs both debug and logging enabled.
        if (ActivityHelper.me().enableDebug() && ActivityHelper.me().enableLogging())
            menu.add(Menu.NONE, MENU_LOG, Menu.NONE, "Log");
        if (isEntryPoint() || isMainPoint())
        	menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, R.string.quit);
        
        // Returning true lets the menu be shown even when no item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled id returns true; any other id goes to ListActivity, so subclass and system
        // items keep working.
        if (item.getItemId() == MENU_LOG) {
            startActivity(new Intent(this, ActivityHelper.me().getLogActivityClass()));
        } else if (item.getItemId() == MENU_RECOMMEND) {
        	AdsManager.me().showRewardlessOffers(this);
        } else if (item.getItemId() == MENU_QUIT) {
            // Quit finishes this activity directly, without the confirmation dialog used for Back.
            finish();
        } else if (item.getItemId() == MENU_ABOUT) {
            startActivity(new Intent(this, ActivityHelper.me().getAboutActivityClass()));
        } else {
        	return super.onOptionsItemSelected(item);
        }
        
    	return true;
    }
	
	public void showPopupTips(final int layoutId, final int resId) {
		ActivityHelper.me().showPopupTips(this, layoutId, resId);
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each lifecycle override runs the platform step first, then hands this activity and its
		// entry-point flag to the helper.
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
