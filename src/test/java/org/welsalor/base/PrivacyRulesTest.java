package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.gdbase.activity.LoginActivity;

/** Config's password and login rules, as screens are left and come back. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesTest {
	/**
	 * Privacy needs both the switch and a password; the login flag is cleared on stop, so coming
	 * back starts LoginActivity.
	 */
	@Test
	public void loginAskedAgainAfterLeavingTheApp() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// the privacy switch alone is no gate: a password is needed too
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(Config.NAME_ENABLE_PRIVACY, true).commit();
		assertFalse(Config.me().enablePassword());
		Config.me().setPassword("pw");
		assertTrue(Config.me().enablePassword());

		Config.me().setLogin(true);
		c.pause().stop(); // no task of the app is in front any more
		assertFalse(Config.me().isLogin());
		c.restart().start().resume();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// once ignored, and with weak privacy, leaving keeps the login
		Config.me().setLogin(true);
		// With the ignore flag set before leaving, the login survives one stop and restart.
		Config.me().setIgnoreLoginCheckThisTime(true);
		c.pause().stop().restart().start().resume();
		assertTrue(Config.me().isLogin());
		// With weak privacy, leaving keeps the login and no login screen is started.
		Config.me().setWeakPrivacy(true);
		c.pause().stop().restart().start().resume();
		assertTrue(Config.me().isLogin());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Switching privacy off turns the password gate off even though a password is still set.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(Config.NAME_ENABLE_PRIVACY, false).commit();
		assertFalse(Config.me().enablePassword());
	}
}
