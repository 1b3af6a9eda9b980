/*
 * Receives broadcasts and ignores them, since onReceive has an empty body.
 */
package org.welsalor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseStartupReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
