/*
 * Broadcast receiver that only writes a debug line for each broadcast, ignoring both the context
 * and the intent.
 */
package org.welsalor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.welsalor.base.util.Utils;

public class MockReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		Utils.debug(this, "I am mock receiver");
	}

}
