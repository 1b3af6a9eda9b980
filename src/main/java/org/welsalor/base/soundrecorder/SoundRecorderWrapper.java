/*
 * Drives a record/play/stop screen as a three-state machine: every start first calls stop, which
 * finalises or releases whatever runs, and each state change restarts the timer and refreshes the
 * buttons and message. A take counts as recorded only after the recorder stops without error.
 * Submitting stops first and returns the path only for a recorded take; otherwise the file is
 * deleted when the screen is destroyed. Leaving the screen stops recording and playback.
 */
package org.welsalor.base.soundrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.SubmitableActivityWrapper;
import org.welsalor.base.util.Utils;

/**
 * The sound recorder screen (R.layout.sound_recorder): records from the microphone into a new file
 * at Config's voice path, stops, plays it back; submit returns the file's path in the extra
 * "_value_" (BaseConst.DATA_KEY_VALUE, as SoundInput reads it). A recording left without submit
 * is deleted.
 */
public class SoundRecorderWrapper extends SubmitableActivityWrapper {
	/**
	 * Only one of recording and playback runs at a time; these values drive updateUi and the
	 * timer.
	 */
	private static final int IDLE = 0;
	private static final int RECORDING = 1;
	private static final int PLAYING = 2;

	private int mState = IDLE;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private String mPath;
	/**
	 * True only once a take has stopped cleanly; it enables the play button and submit.
	 */
	private boolean mRecorded;
	/**
	 * Set just before finish so onDestroy keeps the returned file.
	 */
	private boolean mSubmitted;
	/**
	 * Reset on every state change, so the timer counts from the start of the current take or
	 * playback.
	 */
	private long mStartTime;

	private View mRecordButton;
	private View mPlayButton;
	private View mStopButton;
	private ImageView mStateLED;
	private TextView mStateMessage;
	private TextView mTimerView;
	private Handler mHandler = new Handler();

	private Runnable mUpdateTimer = new Runnable() {
		@Override
		public void run() {
			updateTimer();
		}
	};

	public SoundRecorderWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecordButton = findViewById(R.id.recordButton);
		mPlayButton = findViewById(R.id.playButton);
		mStopButton = findViewById(R.id.stopButton);
		mStateLED = (ImageView) findViewById(R.id.stateLED);
		mStateMessage = (TextView) findViewById(R.id.stateMessage1);
		mTimerView = (TextView) findViewById(R.id.timerView);
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecording();
			}
		});
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayback();
			}
		});
		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		// Shows 0 minutes and 0 seconds before anything runs, as the timer only updates outside
		// IDLE.
		mTimerView.setText(String.format(getString(R.string.timer_format), 0, 0));
		updateUi();
	}

	private void startRecording() {
		// Ends any running take or playback, which also finalises a take in progress before its
		// file is removed.
		stop();
		// A new take replaces the previous one.
		if (mPath != null) {
			new File(mPath).delete();
		}
		mRecorded = false;
		// Each take asks Config for a fresh path.
		mPath = Config.me().getVoicePath(getApplicationContext());
		mRecorder = new MediaRecorder();
		try {
			// The file exists from the start of the take, whatever the recorder writes.
			new File(mPath).createNewFile();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Utils.error(this, "Failed to record " + e);
			mRecorder.release();
			mRecorder = null;
			toastShort(R.string.record_sound_failed);
			updateUi();
			return;
		}
		setState(RECORDING);
	}

	/**
	 * Play is only enabled when idle with a recorded take, so mPath is set here.
	 */
	private void startPlayback() {
		stop();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mPath);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reaching the end of the file returns to IDLE like the stop button.
					stop();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Utils.error(this, "Failed to play " + e);
			mPlayer.release();
			mPlayer = null;
			return;
		}
		setState(PLAYING);
	}

	/**
	 * Ends recording or playback, whichever runs.
	 */
	private void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				// Reached only if stop succeeds, so a failed stop leaves the take unrecorded.
				mRecorded = true;
				toastShort(R.string.record_sound_finished);
			} catch (RuntimeException e) {
				// stop() right after start() has no data to write.
				Utils.error(this, "Failed to stop recording " + e);
				toastShort(R.string.record_sound_failed);
			}
			// Released in both cases so the microphone is freed.
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		// Always ends in IDLE, even when nothing ran, which also cancels the timer through
		// updateUi.
		setState(IDLE);
	}

	private void setState(int state) {
		mState = state;
		mStartTime = SystemClock.elapsedRealtime();
		updateUi();
	}

	private void updateUi() {
		// Record is off while recording, play only when idle with a take, stop only while
		// something runs.
		mRecordButton.setEnabled(mState != RECORDING);
		mPlayButton.setEnabled(mState == IDLE && mRecorded);
		mStopButton.setEnabled(mState != IDLE);
		mStateLED.setImageResource(mState == RECORDING ? R.drawable.recording_led : R.drawable.idle_led);
		int msg;
		if (mState == RECORDING) {
			msg = R.string.recording;
		} else if (mState == PLAYING) {
			msg = R.string.review_message;
		} else if (mRecorded) {
			msg = R.string.message_recorded;
		} else {
			msg = R.string.press_record;
		}
		mStateMessage.setText(msg);
		updateTimer();
	}

	/**
	 * Shows the seconds recorded or played so far, once a second while either runs.
	 */
	private void updateTimer() {
		// Removes a pending tick first so ticks never pile up; in IDLE the timer stays frozen at
		// its last text.
		mHandler.removeCallbacks(mUpdateTimer);
		if (mState == IDLE) {
			return;
		}
		// Elapsed milliseconds become whole seconds: 125000 ms gives 125 s, shown as 2 and 5.
		long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		mTimerView.setText(String.format(getString(R.string.timer_format), seconds / 60, seconds % 60));
		mHandler.postDelayed(mUpdateTimer, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing ends recording, and a take stopped cleanly here still counts as recorded.
		stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateTimer);
		// A take left without submit is deleted, also when it was never finished.
		if (!mSubmitted && mPath != null) {
			new File(mPath).delete();
		}
	}

	@Override
	public int getSubmitText() {
		return R.string.ok;
	}

	@Override
	protected void onSubmit() {
		// Stops first so a take still running is finalised and can count as recorded.
		stop();
		if (!mRecorded) {
			toastShort(R.string.press_record);
			return;
		}
		Intent data = new Intent();
		data.putExtra(BaseConst.DATA_KEY_VALUE, mPath);
		setResult(RESULT_OK, data);
		// Marked before finish, so onDestroy does not delete the file just returned.
		mSubmitted = true;
		finish();
	}
}
