/*
 * Builds a row with a label and a seek bar whose range is the stream's volume steps, starting from
 * a given volume or the stream's current one. Each change of the bar's progress is stored and
 * reported, and a user drag also signals that input has started. Releasing the bar plays the
 * ringtone, if one resolves, as a preview. Any earlier preview is cancelled through
 * ActivityHelper, also when the activity stops.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.lang.ref.WeakReference;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.dao.RingtoneDao;

/**
 * Volume slider for one audio stream, from 0 to the stream's maximum; letting go of it plays the
 * ringtone at the chosen volume as a preview.
 */
public class VolumeInput extends BaseInput implements SeekBar.OnSeekBarChangeListener {
	private Activity mActivity;
	private int mStreamType;
	private Uri mRingtoneUri;
	private SeekBar mSeekBar;
	private int mInitValue;
	private int mValue;

	public VolumeInput(Activity activity, int streamType, int value, long ringtoneId, int labelId,
			boolean isLast) {
		// A ringtone id is turned into its URI first; a missing or unknown id gives null, and
		// preview then plays nothing.
		this(activity, streamType, value, ringtoneUri(ringtoneId), labelId, isLast);
	}

	/**
	 * A value below 0 means the stream's current volume.
	 */
	public VolumeInput(Activity activity, int streamType, int value, Uri ringtoneUri, int labelId,
			boolean isLast) {
		super(activity, isLast);
		mActivity = activity;
		mStreamType = streamType;
		mRingtoneUri = ringtoneUri;
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (value < 0) {
			// Reads the stream's live volume, so the initial value matches what the device has
			// now.
			value = am.getStreamVolume(streamType);
		}
		mInitValue = mValue = value;

		LinearLayout parent = new LinearLayout(activity);
		parent.addView(createLabelViewInLinearLayoutCenterVertical(activity, labelId));
		mSeekBar = new SeekBar(activity);
		LinearLayout.LayoutParams seekBarLP = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		seekBarLP.leftMargin = dip2pix(5);
		seekBarLP.rightMargin = dip2pix(5);
		parent.addView(mSeekBar, seekBarLP);
		// The bar's maximum is the stream's maximum, so progress values are volume steps, not a
		// percentage.
		mSeekBar.setMax(am.getStreamMaxVolume(streamType));
		mSeekBar.setProgress(value);
		// Registered only after setProgress, so setting the starting value does not trigger a
		// change notice.
		mSeekBar.setOnSeekBarChangeListener(this);
		addMain(activity, parent);
		addLine(activity);
	}

	private static Uri ringtoneUri(long ringtoneId) {
		// Ids of 0 or below skip the database lookup and mean no ringtone.
		String uri = ringtoneId > 0 ? RingtoneDao.me().getUriById(ringtoneId) : null;
		return uri != null ? Uri.parse(uri) : null;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user count as starting input; a change of progress from code still
		// reports the value change below.
		if (fromUser) {
			notifyStartInput();
		}
		int old = mValue;
		mValue = progress;
		// Repeated progress of the same value sends no notice.
		if (old != progress) {
			notifyValueChange(old, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		preview();
	}

	/**
	 * Plays the ringtone on the stream, scaled to the chosen share of the maximum volume; the
	 * player is kept in Config so ActivityHelper.cancelMediaPlay stops it.
	 */
	private void preview() {
		// Stops any earlier preview first, even when there is nothing new to play.
		ActivityHelper.me().cancelMediaPlay();
		if (mRingtoneUri == null) {
			return;
		}
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(mActivity, mRingtoneUri);
			player.setAudioStreamType(mStreamType);
			// The player volume is a 0..1 share: value 7 of maximum 15 gives about 0.47; a maximum
			// of 0 gives 0 instead of a division by zero.
			float volume = mSeekBar.getMax() > 0 ? (float) mValue / mSeekBar.getMax() : 0;
			player.setVolume(volume, volume);
			player.prepare();
			player.start();
			// Only a weak reference is kept, so Config does not hold the player alive on its own.
			Config.me().setMediaPlayer(new WeakReference<MediaPlayer>(player));
		} catch (Exception e) {
			// A failure to open or start the ringtone is only printed; no preview plays.
			e.printStackTrace();
		}
	}

	@Override
	public void onReciveActivityStop() {
		// Leaving the activity stops a preview that is still playing.
		ActivityHelper.me().cancelMediaPlay();
	}

	@Override
	public boolean needReciveActivityStop() {
		return true;
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public boolean isModified() {
		return mValue != mInitValue;
	}
}
