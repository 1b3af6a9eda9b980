package org.welsalor.fmbase;

import java.io.Serializable;

/**
 * One entry of a browser's location history. Type 0 is a storage or window root, 1 a folder and 2
 * a search, whose data is the folder searched and whose extra is the query.
 */
public class Location implements Serializable {
	/**
	 * Locations are saved into Bundles as Serializable, so changing the fields changes what saved
	 * data can be read back.
	 */
	private static final long serialVersionUID = 1L;

	private int mType;
	private String mData;
	private String mExtra;
	private int mFirstVisiblePos;

	public Location(int type, String data) {
		this(type, data, null);
	}

	public Location(int type, String data, String extra) {
		mType = type;
		mData = data;
		mExtra = extra;
	}

	public int getType() {
		return mType;
	}

	public String getData() {
		return mData;
	}

	public String getExtra() {
		return mExtra;
	}

	public int getFirstVisiblePos() {
		return mFirstVisiblePos;
	}

	public void setFirstVisiblePos(int pos) {
		mFirstVisiblePos = pos;
	}

	@Override
	public String toString() {
		// For example "2:/sdcard:cat" for a search, and "1:/sdcard" when there is no extra.
		return mType + ":" + mData + (mExtra == null ? "" : ":" + mExtra);
	}
}
