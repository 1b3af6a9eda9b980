/*
 * Shows whether a recording exists, and lets the user record a new one or play the current one.
 * Tapping the row opens the recorder screen, whose answer becomes the new path; tapping the play
 * button plays the file at that path. Playback is stopped through ActivityHelper.cancelMediaPlay
 * both before a new play and when the activity stops. isModified compares the path with the one
 * the row was built with.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * Row that records a voice note through the sound recorder screen, which answers the recorded
 * file's path in "_value_"; the play button plays the recording back.
 */
public class SoundInput extends BaseInput {
	private Activity mActivity;
	private String mInitPath;
	private String mPath;
	private ImageView mPlayView;
	private TextView mText;

	public SoundInput(Activity activity, String path, int labelId, boolean isLast) {
		super(activity, isLast);
		mActivity = activity;
		mInitPath = mPath = path;
		setClickable(true);
		setBackgroundResource(R.drawable.list_item_background);

		RelativeLayout content = new RelativeLayout(activity);
		content.addView(createLabelViewInRelativeLayoutCenterVertical(activity, labelId));
		mPlayView = new ImageView(activity);
		mPlayView.setImageResource(R.drawable.play_sound);
		// The button needs an id so the text can be placed to its left by a relative rule.
		mPlayView.setId(nextId());
		int size = dip2pix(30);
		RelativeLayout.LayoutParams playLP = new RelativeLayout.LayoutParams(size, size);
		playLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playLP.addRule(RelativeLayout.CENTER_VERTICAL);
		playLP.rightMargin = mInputPadding;
		content.addView(mPlayView, playLP);
		mPlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		// The text is laid out left of the play button, so it is created after the button has its
		// id.
		mText = createTextViewInRelativeLayoutLeftToAndCenterVertical(activity, "", mPlayView);
		content.addView(mText);
		// This must come after mText and mPlayView exist, because updateView uses both.
		updateView();
		addMain(activity, content);
		addLine(activity);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyStartInput();
				mActivity.startActivityForResult(new Intent(mActivity,
						ActivityHelper.me().getSoundRecorderActivityClass()), REQUEST_AUDIO);
			}
		});
	}

	private boolean hasSound() {
		// A path whose file is gone counts as no recording.
		return mPath != null && new File(mPath).exists();
	}

	private void updateView() {
		mText.setText(hasSound() ? R.string.record_sound_finished : R.string.click_to_record_sound);
		// INVISIBLE, unlike GONE, keeps the button's space, so the text does not move when a
		// recording appears.
		mPlayView.setVisibility(hasSound() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Plays the recording; the player is kept in Config so ActivityHelper.cancelMediaPlay stops it.
	 */
	private void play() {
		// Any player stored earlier is stopped before a new one starts.
		ActivityHelper.me().cancelMediaPlay();
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(mPath);
			player.prepare();
			player.start();
			// A weak reference means Config's hold does not keep the player from being collected.
			Config.me().setMediaPlayer(new WeakReference<MediaPlayer>(player));
		} catch (Exception e) {
			// When a step fails, the error is printed and the player is not stored.
			e.printStackTrace();
		}
	}

	@Override
	public void onReciveActivityResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_AUDIO && data != null) {
			String old = mPath;
			// If the answer has no path, the value becomes null and the row shows no recording.
			mPath = data.getStringExtra(BaseConst.DATA_KEY_VALUE);
			updateView();
			notifyValueChange(old, mPath);
		}
	}

	@Override
	public boolean needReciveActivityResult() {
		return true;
	}

	@Override
	public void onReciveActivityStop() {
		// Sound stops when the activity stops.
		ActivityHelper.me().cancelMediaPlay();
	}

	@Override
	public boolean needReciveActivityStop() {
		return true;
	}

	public String getValue() {
		return mPath;
	}

	@Override
	public boolean isModified() {
		// Null-safe comparison: null against null is not a change, and null against a path is.
		return mPath == null ? mInitPath != null : !mPath.equals(mInitPath);
	}
}
