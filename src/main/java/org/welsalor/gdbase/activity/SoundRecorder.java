/*
 * Sound recorder screen: an editable activity that gets its behaviour from a SoundRecorderWrapper
 * and places the sound_recorder layout under the action bar.
 */
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.soundrecorder.SoundRecorderWrapper;
import org.welsalor.gdbase.R;

public class SoundRecorder extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new SoundRecorderWrapper(this);
	}

	@Override
	protected void initContentView() {
		setActionBarContentView(R.layout.sound_recorder);
	}
}
