/*
 * Maps wheel indexes 0..max-min onto the numbers min..max and writes each number as text, using
 * the format when one is given.
 */
package org.welsalor.base.adapter.wheel;

/**
 * Wheel items for the whole numbers min..max, each written with an optional format such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int mMin;
	private int mMax;
	private String mFormat;

	public NumericWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumericWheelAdapter(int min, int max, String format) {
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: min 1 and max 12 give 12 items.
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = mMin + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Only the two end items are measured. For 0..59 with "%02d", both ends give 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
