package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.CheckUpdateActivity;
import org.welsalor.base.activity.NeedOffersActivity;
import org.welsalor.base.activity.SetBrightnessActivity;
import org.welsalor.base.other.OffersGetHandler;

/** The framework's own screens: quit confirmation, offers gate, update check, brightness. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	/**
	 * Runs what is queued on the main looper, such as the dialog click work that finishes the
	 * screen.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Back on the entry screen asks; "don't ask again" + OK quits and the next Back quits at once.
	@Test
	public void quitConfirmationWithDontAskAgain() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onBackPressed();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Quit File Manager?", ((TextView) d.findViewById(R.id.msg)).getText().toString());
		((CheckBox) d.findViewById(R.id.disableQuitConfirm)).setChecked(true);
		// OK with the box ticked both finishes the screen and stores NAME_DISABLE_QUIT_CONFIRM in
		// Config.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertTrue(Config.me().getBoolean(Config.NAME_DISABLE_QUIT_CONFIRM));

		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		b.onBackPressed();
		assertTrue(b.isFinishing());
		// No new dialog was shown: the latest one is still the first screen's.
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	// A locked feature opens the offers gate; too few points keep it shut, enough points
	// unlock it (spent once), return RESULT_OK and run the caller's handler.
	@Test
	public void offersGateUnlocksWithEnoughPoints() {
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An array so the anonymous handler can record that it ran.
		final boolean[] ran = new boolean[1];
		((ActivityWrapper) ReflectionHelpers.getField(host, "mWrapper")).needOfferOp(BaseConst.NEED_OFFER_AUTO_BACKUP, new OffersGetHandler() {
			@Override
			public void onOffersGet() {
				ran[0] = true;
			}
		});
		// needOfferOp alone doesn't run the handler; it waits for the gate's result.
		assertFalse(ran[0]);
		Intent gate = shadowOf(host).getNextStartedActivityForResult().intent;
		// The gate is asked for 50 points in the "_value_" extra.
		assertEquals(50, gate.getIntExtra("_value_", 0));

		ActivityController<NeedOffersActivity> c = Robolectric.buildActivity(NeedOffersActivity.class, gate).setup();
		assertFalse(c.get().isFinishing());
		AdsManager.me().awardOffers(c.get(), 60);
		// The gate checks the points on resume, so pause and resume make it look again; 60 awarded
		// minus 50 spent leaves 10.
		c.pause().resume();
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals(10, AdsManager.me().getOffers(c.get()));

		// The result is fed back by hand: RESULT_OK runs the handler, shows the success toast and
		// stores the feature as unlocked under its own key.
		shadowOf(host).receiveResult(gate, Activity.RESULT_OK, null);
		assertTrue(ran[0]);
		assertEquals(host.getString(R.string.get_offers_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Config.me().getBoolean(BaseConst.NEED_OFFER_AUTO_BACKUP));
	}

	// The update service stand-in answers "no server" (status 3); OK closes the screen.
	@Test
	public void checkForUpdateShowsTheAnswer() {
		CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		// The answer arrives through the main looper.
		idle();
		assertEquals(a.getString(R.string.update_time_out), ((TextView) a.findViewById(R.id.msg)).getText().toString());
		assertTrue(a.findViewById(R.id.ok).isShown());
		a.findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
	}

	// After a second the window takes the brightness (0..255) and the screen closes.
	@Test
	public void brightnessSetterAppliesValue() {
		Intent i = new Intent(Intent.ACTION_MAIN).putExtra("_value_", 51);
		SetBrightnessActivity a = Robolectric.buildActivity(SetBrightnessActivity.class, i).setup().get();
		assertFalse(a.isFinishing());
		// Moves the clock one second so the delayed apply runs; 51 of 255 gives a window
		// brightness of 0.2.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(a.isFinishing());

		// the entry screen takes the same value from the framework's brightness broadcast
		MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
		entry.sendBroadcast(new Intent("org.welsalor.base.ACION_SET_BRIGHTNESS").putExtra("_value_", 51));
		idle();
		// Same value as above: 51 / 255 = 0.2.
		assertEquals(0.2f, entry.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
