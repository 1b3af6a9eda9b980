// Privacy: set a password from the privacy settings, the login gate, forgotten password.
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.base.Config;
import org.welsalor.fm.R;
import org.welsalor.gdbase.activity.ChangePasswordActivity;
import org.welsalor.gdbase.activity.ChangeSecurityQuestionActivity;
import org.welsalor.gdbase.activity.ForgetPasswordActivity;
import org.welsalor.gdbase.activity.LoginActivity;
import org.welsalor.gdbase.activity.PrivacySettingsActivity;

/**
 * Checks the privacy screens through Config, which holds the password, the security question and
 * answer and the login state. One test turns privacy on and follows the password and question
 * screens this opens; the others seed a password, a question, an answer and the privacy preference
 * in Config and shared preferences, then open the login gate or the forgotten-password screen
 * directly. Text fields are reached with edits(), in layout order, so indexes 0 and 1 are the
 * first and second fields of each screen.
 */
public class PrivacyTest extends GDTestBase {

	@SuppressWarnings("deprecation")
	@Test
	public void turningPrivacyOnSetsPasswordAndQuestion() throws Exception {
		PrivacySettingsActivity settings = start(PrivacySettingsActivity.class);
		CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference("setting_enable_privacy");
		// Ticking the box also starts ChangePasswordActivity, which startNext picks up.
		enable.performClick(settings.getPreferenceScreen());
		assertTrue(enable.isChecked());

		ChangePasswordActivity change = startNext(settings, ChangePasswordActivity.class);
		edits(change).get(0).setText("Secret");
		edits(change).get(1).setText("other");
		clickBar(change, 0);
		// A second field that does not match the first gives the wrong_new_password toast and
		// keeps the screen open.
		assertEquals(change.getString(R.string.wrong_new_password), ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());

		// "secret" is accepted against "Secret", so the two fields match without regard to case,
		// and the first field's spelling is stored.
		edits(change).get(1).setText("secret");
		clickBar(change, 0);
		assertTrue(change.isFinishing());
		assertEquals("Secret", Config.me().getPassword());
		assertTrue(Config.me().enablePassword());

		ChangeSecurityQuestionActivity question = startNext(change, ChangeSecurityQuestionActivity.class);
		// Only the answer is typed; the question stays at question_1, which is what gets stored.
		edits(question).get(1).setText("blue");
		clickBar(question, 0);
		assertEquals(question.getString(R.string.question_1), Config.me().getSecurityQuestion());
		assertEquals("blue", Config.me().getSecurityAnswer());
	}

	@Test
	public void loginGateAndForgottenPassword() throws Exception {
		// With the privacy preference on, the main screen starts LoginActivity.
		Config.me().setPassword("secret");
		Config.me().setSecurityQuestion("Colour?");
		Config.me().setSecurityAnswer("Blue");
		app().getSharedPreferences(app().getPackageName() + "_preferences", 0).edit()
				.putBoolean("setting_enable_privacy", true).commit();

		MainActivity main = start(MainActivity.class);
		LoginActivity login = startNext(main, LoginActivity.class);
		edits(login).get(0).setText("wrong");
		login.findViewById(R.id.ok).performClick();
		assertEquals(login.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		login.findViewById(R.id.forget_password).performClick();
		ForgetPasswordActivity forget = startNext(login, ForgetPasswordActivity.class);
		// The forgotten-password screen shows the stored question in its first field.
		assertEquals("Colour?", edits(forget).get(0).getText().toString());
		edits(forget).get(1).setText("red");
		clickBar(forget, 0);
		assertEquals(forget.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
		edits(forget).get(1).setText("blue");
		clickBar(forget, 0);
		// "blue" is accepted against the stored "Blue" and opens ChangePasswordActivity; "red" was
		// refused with wrong_answer.
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

		// The login screen is still open; the right password finishes it and marks the user as
		// logged in.
		edits(login).get(0).setText("secret");
		login.findViewById(R.id.ok).performClick();
		assertTrue(login.isFinishing());
		assertTrue(Config.me().isLogin());
	}

	/** Setup left at the security question screen stores no answer. */
	@Test
	public void forgottenPasswordWithNoStoredAnswerRefuses() {
		Config.me().setPassword("secret");
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		// With a password but no answer in Config, any answer gets the wrong_answer toast and the
		// screen stays open.
		edits(forget).get(1).setText("blue");
		clickBar(forget, 0);
		assertEquals(forget.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
	}
}
