/*
 * Runs the sound recorder screen through one full cycle under Robolectric: record, stop, play
 * back, then submit from the action bar. At each step it checks the state line's text and which
 * buttons are enabled. At the end it checks that the result carries the path of a file that
 * exists.
 */
package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.welsalor.gdbase.activity.SoundRecorder;

/** The sound recorder records, stops, plays back, and answers the recording's path. */
@RunWith(RobolectricTestRunner.class)
public class SoundRecorderTest {
	@Test
	public void recordStopPlayAndSubmit() {
		// Every media source reports a 2000 ms duration and no preparation delay, so advancing the
		// main looper by 2000 ms lets playback run to its end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// As SoundInput starts it (for a result, no extras).
		SoundRecorder a = Robolectric.buildActivity(SoundRecorder.class, new Intent()).setup().get();
		TextView state = (TextView) a.findViewById(R.id.stateMessage1);
		// Nothing has been recorded yet, so there is nothing to play.
		assertFalse(a.findViewById(R.id.playButton).isEnabled());

		a.findViewById(R.id.recordButton).performClick();
		assertEquals(a.getString(R.string.recording), state.getText().toString());
		assertFalse(a.findViewById(R.id.recordButton).isEnabled());
		a.findViewById(R.id.stopButton).performClick();
		assertEquals(a.getString(R.string.message_recorded), state.getText().toString());
		assertTrue(a.findViewById(R.id.playButton).isEnabled());

		a.findViewById(R.id.playButton).performClick();
		assertEquals(a.getString(R.string.review_message), state.getText().toString());
		// Moving the clock by the 2000 ms set above completes playback, which puts the state text
		// back to the recorded message.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(a.getString(R.string.message_recorded), state.getText().toString());

		// The action bar's first item submits, and the file must exist, so stopping must have
		// written it.
		a.getGDActionBar().getItem(0).getItemView().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String path = shadowOf(a).getResultIntent().getStringExtra(BaseConst.DATA_KEY_VALUE);
		assertTrue(new File(path).exists());
		assertTrue(a.isFinishing());
	}
}
