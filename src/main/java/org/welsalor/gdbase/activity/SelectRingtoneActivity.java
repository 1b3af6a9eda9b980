// Ringtone picker (layout select_ringtone) on SelectRingtoneActivityWrapper.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.SelectRingtoneActivityWrapper;
import org.welsalor.gdbase.R;

/**
 * All picking behaviour comes from SelectRingtoneActivityWrapper; this screen only supplies that
 * wrapper and the select_ringtone layout under the action bar.
 */
public class SelectRingtoneActivity extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new SelectRingtoneActivityWrapper(this);
	}

	@Override
	protected void initContentView() {
		setActionBarContentView(R.layout.select_ringtone);
	}
}
