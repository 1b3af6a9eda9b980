/*
 * Implements AdsStrategy with no ads: every callback does nothing, createAdView returns null,
 * available and fullWidth report false, and both sizes are 0.
 */
package org.welsalor.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class EmptyAdsStrategy implements AdsStrategy {

	@Override
	public void init(Context context) {

	}

	/**
	 * Returns null in place of a view; available() already reports false.
	 */
	@Override
	public View createAdView(Activity instance) {
		return null;
	}

	@Override
	public boolean available() {
		return false;
	}

 	@Override
	public boolean fullWidth() {
		return false;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void onActivityCreate(Activity instance, boolean landscape) {

	}

	@Override
	public void onActivityDestroy(Activity instance, boolean landscape) {

	}

	@Override
	public void onActivityResume(Activity instance, boolean landscape) {

	}

	@Override
	public void onAdViewAdded(View adView) {

	}

}
