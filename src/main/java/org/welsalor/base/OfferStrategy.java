/*
 * Declares what an offer provider supplies: setup, reading, spending and awarding a points
 * balance, showing offers with or without rewards, a status check, availability, and hooks for
 * activity create, resume and destroy.
 */
package org.welsalor.base;

import android.app.Activity;
import android.content.Context;

public interface OfferStrategy {

	void initOffers(Context context);

	int getOffers(Activity activity);

	void spendOffers(Activity activity, int points);

	void awardOffers(Activity activity, int points);

	void showRewardOffers(Activity activity);

	void showRewardlessOffers(Activity activity);

	void checkStatus();

	boolean available();

	void onActivityResume(Activity instance, boolean landscape);

	void onActivityDestroy(Activity instance, boolean landscape);

	void onActivityCreate(Activity instance, boolean landscape);
}
