// Base of plain (non-list) screens: every lifecycle hook goes to ActivityHelper with
// isEntryPoint(); Back and the options menu behave as in BaseListActivity.
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.AdsManager;
import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * Returning true from isEntryPoint() or isMainPoint() routes Back through onBack() and adds Quit
 * to the options menu.
 */
public class BaseActivity extends Activity {
	/**
	 * Same ids as BaseListActivity; subclass menu items must avoid 5001 to 5003.
	 */
	private static final int MENU_LOG = 5001;
	private static final int MENU_RECOMMEND = 5002;
	private static final int MENU_QUIT = 5003;

	/**
	 * Passed to every ActivityHelper lifecycle call below, so it is the only flag the helper sees.
	 */
	protected boolean isEntryPoint() {
		return false;
	}

	/**
	 * Same Back and Quit behaviour as isEntryPoint(), but never passed to ActivityHelper.
	 */
	protected boolean isMainPoint() {
		return false;
	}

	/**
	 * Returning true skips only the ActivityHelper.onRestart call; super.onRestart still runs.
	 */
	protected boolean ignoreRestart() {
		return false;
	}

	protected void showYesNoDialog(final String msg, final DialogInterface.OnClickListener listener) {
		ActivityHelper.me().showYesNoDialog(this, msg, listener);
	}

	public void showQuitDialog() {
		ActivityHelper.me().showQuitDialog(this);
	}

	@Override
	public void onBackPressed() {
		// Ordinary screens keep the platform's Back. Entry and main screens go to onBack(), which
		// may ask before finishing.
		if (!isEntryPoint() && !isMainPoint()) {
			super.onBackPressed();
		} else {
			onBack();
		}
	}

	private void onBack() {
		// The flags are checked again because onKeyUp also calls this. With quit confirmation
		// turned off in Config, Back finishes as usual; otherwise the quit dialog takes over.
		if (isEntryPoint() || isMainPoint()) {
			if (Config.me().isDiableQuitConfirm()) {
				super.onBackPressed();
			} else {
				showQuitDialog();
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first down event (repeat count 0) starts tracking, so holding Back does not
		// fire onBack repeatedly. Returning true keeps the platform from handling this press
		// itself.
		if ((isEntryPoint() || isMainPoint()) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Acts only on the release of a tracked, uncanceled press. Returning true here means the
		// platform's onKeyUp does not call onBackPressed, so onBack runs once per press.
		if ((isEntryPoint() || isMainPoint()) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& event.isTracking() && !event.isCanceled()) {
			onBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Items are added in the order offers, log, quit, and each depends on its own condition.
		// Returning true always shows the menu.
		if (AdsManager.me().isShowOffers()) {
			menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, R.string.recommend);
		}
		if (ActivityHelper.me().enableDebug() && ActivityHelper.me().enableLogging())
			menu.add(Menu.NONE, MENU_LOG, Menu.NONE, "Log");
		if (isEntryPoint() || isMainPoint())
			menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, R.string.quit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == MENU_LOG) {
			startActivity(new Intent(this, ActivityHelper.me().getLogActivityClass()));
		} else if (item.getItemId() == MENU_RECOMMEND) {
			AdsManager.me().showRewardlessOffers(this);
		} else if (item.getItemId() == MENU_QUIT) {
			// Quit finishes this screen directly, without the confirmation dialog that Back may
			// show.
			finish();
		} else {
			// Ids the base class does not know go to the platform, which lets subclasses handle
			// their own items.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets no content view, so subclasses can still request window features after this.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	protected void onStop() {
		super.onStop();
		ActivityHelper.me().onStop(this, isEntryPoint());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!ignoreRestart()) {
			ActivityHelper.me().onRestart(this, isEntryPoint());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityHelper.me().onDestroy(this, isEntryPoint());
	}
}
