/*
 * Handles screen on and off broadcasts. It probes for a pending broadcast to MockReciver and calls
 * onAlarmCleared if none exists. On screen-on it then asks ActivityHelper to recheck login, and on
 * screen-off it clears Config's login flag unless weak privacy is set, both only when currentIsMe
 * holds.
 */
package org.welsalor.base;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.welsalor.base.util.Utils;

public class BaseScreenStateReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Utils.debug(this, "Screen state changed " + action);

		boolean screenOff = Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action);
		boolean screenOn = Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action);
		if (screenOff || screenOn) {
			Intent i = new Intent(context, MockReciver.class);
			i.setAction(context.getPackageName());
			// FLAG_NO_CREATE returns null instead of creating one when no match exists.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE);
			Utils.debug(this, "Get intent " + pi);
			if (pi == null) {
				onAlarmCleared(context);
			}
			if (screenOn) {
				if (ActivityHelper.me().currentIsMe(context))
					ActivityHelper.me().checkLogin(context);
			} else if (screenOff) {
				if (ActivityHelper.me().currentIsMe(context) && !Config.me().isWeakPrivacy()) {
					Config.me().setLogin(false);
				}
			}
		}
	}

	protected void onAlarmCleared(Context context) {
	}
}
