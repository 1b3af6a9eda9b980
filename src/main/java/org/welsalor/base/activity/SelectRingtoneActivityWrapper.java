/*
 * Lets the user preview and pick a sound from four tabbed lists: notification, alarm and phone
 * ringtones from RingtoneManager, and audio files from external media storage.
 * RingtoneSegmentAdapter builds one ListView per tab and fills it through a RingtoneListAdapter of
 * RingtoneInfo rows. Tapping a row plays it through the one MediaPlayer created in onCreate and
 * records it as mCurrentRingtone. handleSave then stores that choice through RingtoneDao and
 * returns it to the calling activity as result extras. The player is reset on pause and released
 * on destroy.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.R;
import org.welsalor.base.dao.RingtoneDao;
import org.welsalor.base.util.DisplayUtil;
import org.welsalor.base.util.Utils;
import org.welsalor.base.widget.segmentbar.SegmentedAdapter;
import org.welsalor.base.widget.segmentbar.SegmentedHost;

public class SelectRingtoneActivityWrapper extends EditableActivityWrapper {
	public SelectRingtoneActivityWrapper(final Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SegmentedHost sh = (SegmentedHost) findViewById(R.id.segmented_host);
		// RingtoneSegmentAdapter supplies four segments, and its getView builds each tab's list.
		sh.setAdapter(new RingtoneSegmentAdapter(), 0);

		// Text size for list rows, converted from 14 using the display's scaledDensity;
		// RingtoneListAdapter.getView reads it.
		mFontSize = DisplayUtil.dip2px(14.0F, getResources()
				.getDisplayMetrics().scaledDensity);
		// All tabs share this one player, and each click resets it before loading a new source, so
		// only one preview sounds at a time.
		mPlayer = new MediaPlayer();
		mPlayer.setLooping(false);
	}

	@Override
	public int getSubmitText() {
		return R.string.ok;
	}

	/**
	 * Row model. ringtoneType is a RingtoneManager type or BaseConst.RINGTONE_TYPE_LOCAL,
	 * streamType is the AudioManager stream used for playback, and uri holds either a Uri string
	 * or a file path.
	 */
	class RingtoneInfo {
		int ringtoneType;
		int streamType;
		String title;
		String uri;
	}

	/**
	 * Positions 0 to 2 map to notification, alarm and phone ringtones, and position 3 matches no
	 * case, so it lists external audio files.
	 */
	class RingtoneSegmentAdapter extends SegmentedAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public View getView(final int position, final ViewGroup parent) {
			// Position 3 leaves these at -1, which sends it to the media-store branch below.
			int ringtoneType = -1;
			int streamType = -1;
			switch (position) {
			case 0:
				ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
				streamType = AudioManager.STREAM_NOTIFICATION;
				break;
			case 1:
				ringtoneType = RingtoneManager.TYPE_ALARM;
				streamType = AudioManager.STREAM_ALARM;
				break;
			case 2:
				ringtoneType = RingtoneManager.TYPE_RINGTONE;
				streamType = AudioManager.STREAM_RING;
				break;
			}
			final ListView listView = new ListView(getActivity());
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {

					final RingtoneInfo rti = (RingtoneInfo) parent.getAdapter()
							.getItem(position);
					Utils.debug(this, "play " + rti.uri);
					try {
						// reset returns the player to its idle state, so setDataSource is allowed
						// even while an earlier preview is still playing.
						mPlayer.reset();
						Uri uri;
						// BaseConst.RINGTONE_TYPE_LOCAL marks a local audio file referenced by its path
						if (rti.ringtoneType == BaseConst.RINGTONE_TYPE_LOCAL) {
							uri = Uri.fromFile(new File(rti.uri));
						} else {
							uri = Uri.parse(rti.uri);
						}
						mPlayer.setDataSource(getApplicationContext(), uri);
						mPlayer.setAudioStreamType(rti.streamType);
						mPlayer.prepare();
						mPlayer.start();
					} catch (final Exception e) {
						Utils.error(this, "Failed to play uri " + e);
					}
					// The row is remembered even when playback threw, so a sound that fails to
					// preview can still be saved.
					mCurrentRingtone = rti;
				}
			});
			ActivityHelper.me().setListViewDivider(listView);
			listView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			final List<RingtoneInfo> ringtoneList = new ArrayList<RingtoneInfo>();
			if (ringtoneType != -1) {
				final RingtoneManager rm = new RingtoneManager(getActivity());
				rm.setType(ringtoneType);
				final Cursor cursor = rm.getCursor();
				final int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					final RingtoneInfo rti = new RingtoneInfo();
					rti.ringtoneType = ringtoneType;
					rti.streamType = streamType;
					// getRingtoneUri(i) moves the cursor to row i, so the title read on the next
					// line comes from the same row; swapping these two lines would pair titles
					// with the wrong uris.
					rti.uri = rm.getRingtoneUri(i).toString();
					rti.title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
					ringtoneList.add(rti);
				}
			} else {
				// Fetches only the DATA column, the file path, of each audio item on external
				// storage; a null cursor leaves the list empty.
				Uri contentUri = Media.getContentUri("external");
				final Cursor cursor = getActivity().getContentResolver().query(contentUri, new String[] { Media.DATA }, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
						final RingtoneInfo rti = new RingtoneInfo();
						// BaseConst.RINGTONE_TYPE_LOCAL is the marker the click handler checks to build a
						// file Uri from this path instead of parsing it.
						rti.ringtoneType = BaseConst.RINGTONE_TYPE_LOCAL;
						rti.streamType = AudioManager.STREAM_MUSIC;
						String uri = cursor.getString(0);
						// For example, "/sdcard/music/song.mp3" is shown as "song".
						rti.title = getFileNameWithoutExt(uri);
						rti.uri = uri;
						ringtoneList.add(rti);
				}
			}
			final RingtoneListAdapter adapater = new RingtoneListAdapter(
					ringtoneList);
			listView.setAdapter(adapater);

			return listView;
		}

		@Override
		public CharSequence getSegmentTitle(final int position) {
			CharSequence title = "";
			switch (position) {
			case 0:
				title = getText(R.string.notification_ringtone);
				break;
			case 1:
				title = getText(R.string.alarm_ringtone);
				break;
			case 2:
				title = getText(R.string.phone_ringtone);
				break;
			case 3:
				title = getText(R.string.local_ringtone);
				break;
			}
			return title;
		}

	}

	/**
	 * Drops everything up to the last slash, then the last dot and what follows: "/sdcard/a.b.mp3"
	 * gives "a.b". A slash at index 0 is kept because p must exceed 0, so "/tone.ogg" gives
	 * "/tone". A name with no dot comes back whole, and null returns null.
	 */
	public static String getFileNameWithoutExt(String path) {
		if (path == null) return null;
		int p = path.lastIndexOf("/");
		if (p > 0) {
			path = path.substring(p + 1);
		}
		p = path.lastIndexOf(".");
		if (p >= 0) {
			path = path.substring(0, p);
		}
		return path;
	}

	/**
	 * Adapter over a fixed list whose item ids are simply the positions.
	 */
	class RingtoneListAdapter extends BaseAdapter {
		private List<RingtoneInfo> ringtoneList;

		public RingtoneListAdapter(final List<RingtoneInfo> list) {
			ringtoneList = list;
		}

		@Override
		public int getCount() {
			return ringtoneList.size();
		}

		@Override
		public Object getItem(final int position) {
			return ringtoneList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// Each row is a freshly inflated single-choice CheckedTextView, which lets the
			// ListView's CHOICE_MODE_SINGLE show the check on the tapped row.
			final RingtoneInfo ri = (RingtoneInfo) getItem(position);
			final CheckedTextView view = (CheckedTextView) getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_single_choice,
							null);
			view.setTextColor(Color.BLACK);
			view.setTextSize(mFontSize);
			view.setText(ri.title);
			return view;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Frees the player's native resources, after which the field is set to null.
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any preview when the screen leaves the foreground; the player stays usable because
		// each click resets it and sets a new source.
		mPlayer.reset();
	}

	@Override
	protected void handleSave() {
		// With no row tapped, the screen closes without setting a result.
		if (mCurrentRingtone == null) {
			finish();
		} else {
			// Stores the choice and passes back the id that RingtoneDao.add returns, together with
			// title, uri and type, under the keys "_id_", "_title_", "_uri_" and "_type_".
			final long id = RingtoneDao.me().add(mCurrentRingtone.ringtoneType,
					mCurrentRingtone.streamType, mCurrentRingtone.title,
					mCurrentRingtone.uri);
			final Intent data = new Intent();
			data.putExtra("_id_", id);
			data.putExtra("_title_", mCurrentRingtone.title);
			data.putExtra("_uri_", mCurrentRingtone.uri);
			data.putExtra("_type_", mCurrentRingtone.ringtoneType);
			getActivity().setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Empty; the saving work happens in handleSave.
	 */
	@Override
	protected void onSave() {
	}

	private MediaPlayer mPlayer;
	public int mFontSize;
	/**
	 * Null until the first row tap; set by the click handler and read by handleSave.
	 */
	private RingtoneInfo mCurrentRingtone;
}
