/*
 * Implements OfferStrategy with no offer provider: setup, spending, awarding, showing and
 * lifecycle calls do nothing, and available returns false.
 */
package org.welsalor.base;

import android.app.Activity;
import android.content.Context;

public class EmptyOfferStrategy implements OfferStrategy {

	@Override
	public void initOffers(Context context) {

	}

	/**
	 * A fixed 0 regardless of the activity or earlier award and spend calls, since those calls
	 * store nothing.
	 */
	@Override
	public int getOffers(Activity activity) {
		return 0;
	}

	@Override
	public void spendOffers(Activity activity, int points) {

	}

	@Override
	public void awardOffers(Activity activity, int points) {

	}

	@Override
	public void showRewardOffers(Activity activity) {

	}

	@Override
	public void showRewardlessOffers(Activity activity) {

	}

	@Override
	public void checkStatus() {

	}

	@Override
	public boolean available() {
		return false;
	}

	@Override
	public void onActivityResume(Activity instance, boolean landscape) {

	}

	@Override
	public void onActivityDestroy(Activity instance, boolean landscape) {

	}

	@Override
	public void onActivityCreate(Activity instance, boolean landscape) {

	}

}
