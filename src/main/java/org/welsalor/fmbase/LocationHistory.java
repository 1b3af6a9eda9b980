package org.welsalor.fmbase;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import org.welsalor.fmbase.util.Log;

/**
 * The locations a browser window went through, newest first; Back rolls it back one entry.
 */
public class LocationHistory {
	public interface OnHistoryUpdatedListener {
		void onHistoryUpdated(LocationHistory lh);
	}

	private static final String TAG = "LocationHistory";
	private static final String KEY_HISTORY = "_location_history_";

	private LinkedList<Location> mLocations = new LinkedList<Location>();
	private OnHistoryUpdatedListener mListener;
	private boolean mUpdateAtOnce = true;

	public void setOnHistoryUpdatedListener(OnHistoryUpdatedListener listener) {
		mListener = listener;
	}

	/**
	 * When false, the listener hears of changes only through update().
	 */
	public void setUpdateAtOnce(boolean updateAtOnce) {
		mUpdateAtOnce = updateAtOnce;
	}

	public void update() {
		if (mListener != null) {
			mListener.onHistoryUpdated(this);
		}
	}

	private void onChanged() {
		// While updates are held, changes pile up silently; one update() after the batch tells the
		// listener.
		if (mUpdateAtOnce) {
			update();
		}
	}

	public void pushLoc(Location loc) {
		// Newest first: getCurLoc and rollBack both work on the head.
		mLocations.addFirst(loc);
		onChanged();
	}

	/**
	 * Adds the location as the oldest one, behind everything already there.
	 */
	public void pushLocLast(Location loc) {
		mLocations.addLast(loc);
		onChanged();
	}

	public Location getCurLoc() {
		return mLocations.isEmpty() ? null : mLocations.getFirst();
	}

	public void rollBack() {
		if (!mLocations.isEmpty()) {
			mLocations.removeFirst();
		}
		// The listener hears of a rollBack even when the history was already empty.
		onChanged();
	}

	public void clearAll() {
		mLocations.clear();
		onChanged();
	}

	public void display() {
		for (Location loc : mLocations) {
			Log.d(TAG, loc.toString());
		}
	}

	/**
	 * Iterates from the newest location to the oldest.
	 */
	public ListIterator<Location> getIterator() {
		return mLocations.listIterator();
	}

	public void putHistoryToBundle(Bundle bundle) {
		// Copied into an ArrayList, which is Serializable; the newest-first order is kept.
		bundle.putSerializable(KEY_HISTORY, new ArrayList<Location>(mLocations));
	}

	@SuppressWarnings("unchecked")
	public void getHistoryFromBundle(Bundle bundle) {
		// Replaces the whole history, so a bundle without it leaves the history empty.
		ArrayList<Location> list = (ArrayList<Location>) bundle.getSerializable(KEY_HISTORY);
		mLocations.clear();
		if (list != null) {
			mLocations.addAll(list);
		}
		onChanged();
	}

	/**
	 * Intents without a saved history, such as the results of FileMan, leave the history as it is.
	 */
	public void getHistoryFromIntent(Intent intent) {
		// Checked first because getHistoryFromBundle would otherwise clear the history.
		if (intent != null && intent.hasExtra(KEY_HISTORY)) {
			getHistoryFromBundle(intent.getExtras());
		}
	}
}
