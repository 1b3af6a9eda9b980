// Display unit conversion.
package org.welsalor.base.util;

public class DisplayUtil {
	/**
	 * dp (or sp, with the scaled density) to pixels, rounded.
	 */
	public static int dip2px(float dp, float scale) {
		// The 0.5 rounds: 3 dp at scale 1.5 gives 5, not 4.
		return (int) (dp * scale + 0.5f);
	}
}
