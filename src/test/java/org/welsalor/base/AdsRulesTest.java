package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.NeedOffersActivity;
import org.welsalor.base.other.OffersGetHandler;

/** When ads show (AdsManager.isHideAds and the launch gate), and pay-per-use offers. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {
	private MainActivity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The connected flag sets both the detailed state and the isConnected value, so the two never
	 * disagree.
	 */
	private static NetworkInfo info(int type, String name, boolean connected) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// Robolectric leaves the type name empty; Config looks for "WIFI"
		ReflectionHelpers.setField(ni, "mTypeName", name);
		return ni;
	}

	/** Mobile data on, Wi-Fi on or off, as the connectivity broadcast tells Config. */
	private void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		// The active network is Wi-Fi when it is on and mobile otherwise.
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : m);
		// the first broadcast after registration (the sticky one) is skipped
		for (int i = 0; i < 2; i++)
			a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper. Idling runs the receivers before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adsShowOnlyWhenAllowed() {
		network(true);
		// the first launch of the app hides ads (launch count 0 when AdsManager starts)
		assertTrue(AdsManager.me().isHideAds());
		// Raising the launch count alone is not enough; init runs after it so the new count is
		// read.
		Config.me().launch();
		AdsManager.me().init(a.getApplicationContext());
		assertFalse(AdsManager.me().isHideAds());

		network(false);
		assertTrue(AdsManager.me().isHideAds()); // the default flag wants Wi-Fi
		network(true);
		// 5 h is 18,000,000 ms and 7 h is 25,200,000 ms, one on each side of the 6-hour hiding
		// period.
		Config.me().setAdsHideLastTime(System.currentTimeMillis() - 5 * 3600 * 1000L);
		assertTrue(AdsManager.me().isHideAds()); // closed less than 6 hours ago
		Config.me().setAdsHideLastTime(System.currentTimeMillis() - 7 * 3600 * 1000L);
		assertFalse(AdsManager.me().isHideAds());

		AdsManager.me().awardOffers(a, 20);
		AdsManager.me().checkOffers(a);
		// Initialised again after checkOffers, as at launch, before the flag is asked once more.
		AdsManager.me().init(a.getApplicationContext());
		assertTrue(AdsManager.me().isHideAds()); // 20 points remove ads for good
	}

	// Pay per use only checks the points: the gate lets the action run without spending them,
	// and without the "unlocked" toast.
	@Test
	public void costOfferChecksWithoutSpending() {
		// A one-element array lets the anonymous handler count its runs.
		final int[] runs = new int[1];
		OffersGetHandler h = new OffersGetHandler() {
			@Override
			public void onOffersGet() {
				runs[0]++;
			}
		};
		((ActivityWrapper) ReflectionHelpers.getField(a, "mWrapper")).costOfferOp(30, h);
		Intent gate = shadowOf(a).getNextStartedActivityForResult().intent;
		assertNull(gate.getStringExtra("_name_"));
		ActivityController<NeedOffersActivity> c = Robolectric.buildActivity(NeedOffersActivity.class, gate).setup();
		// With no points yet, the gate stays open.
		assertFalse(c.get().isFinishing());
		AdsManager.me().awardOffers(c.get(), 30);
		// Pausing and resuming makes the gate look at the points again, now 30, and answer
		// RESULT_OK.
		c.pause().resume();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		// Robolectric does not pass the gate's result back by itself, so it is handed to a here.
		shadowOf(a).receiveResult(gate, Activity.RESULT_OK, null);
		assertEquals(1, runs[0]);
		assertNull(ShadowToast.getLatestToast());

		((ActivityWrapper) ReflectionHelpers.getField(a, "mWrapper")).costOfferOp(30, h);
		assertEquals(2, runs[0]);
		// The points are still 30 afterwards, so nothing was spent.
		assertEquals(30, AdsManager.me().getOffers(a));
	}
}
