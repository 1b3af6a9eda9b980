package org.welsalor.base.adapter.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
	/**
	 * Valid indexes for getItem run from 0 to this count minus 1.
	 */
	int getItemsCount();

	/**
	 * Returns the text of the item at index, or null when index is outside the items.
	 */
	String getItem(int index);

	/**
	 * The length in characters of the longest item, used to size the wheel.
	 */
	int getMaximumLength();
}
