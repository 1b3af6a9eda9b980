/*
 * Contract for one ad provider driven by AdsManager: it gets init and lifecycle callbacks, builds
 * the banner view, is told when it is added, and reports its size and full-width layout.
 */
package org.welsalor.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public interface AdsStrategy {
	View createAdView(Activity activity);

	void init(Context context);

	void onActivityDestroy(final Activity activity, boolean main);

	void onActivityCreate(final Activity activity, boolean main);

	void onActivityResume(final Activity activity, boolean main);

	void onAdViewAdded(View adView);

	boolean available();

	int getWidth();

	int getHeight();

	boolean fullWidth();
}
