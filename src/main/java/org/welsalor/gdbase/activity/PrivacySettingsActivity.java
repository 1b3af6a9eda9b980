// Privacy settings (xml privacy_preference): turn the password on (setting one first if there is
// none), weak privacy, and links to change the password and the security question.
package org.welsalor.gdbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.gdbase.R;

/**
 * A plain PreferenceActivity, not a wrapper host, so it calls the ActivityHelper login steps
 * itself.
 */
public class PrivacySettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.privacy_preference);
		findPreference(BaseConst.SETTING_ENABLE_PRIVACY).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Turning privacy on with no password opens the password screen. Returning
						// true keeps the change either way.
						if (Boolean.TRUE.equals(newValue) && Config.me().getPassword() == null)
							changePassword();
						return true;
					}
				});
		// These keys must match privacy_preference; findPreference returns null for an unknown
		// key.
		findPreference("setting_change_password").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						changePassword();
						return true;
					}
				});
		findPreference("setting_change_security_question").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(PrivacySettingsActivity.this, ChangeSecurityQuestionActivity.class));
						return true;
					}
				});
	}

	/**
	 * With no password yet this is the first setup, which goes on to the security question.
	 */
	private void changePassword() {
		Intent intent = new Intent(this, ActivityHelper.me().getChangePasswordActivityClass());
		intent.putExtra("_init_", Config.me().getPassword() == null);
		startActivity(intent);
	}

	/**
	 * Like the wrapped screens: logged out on leaving the app, the login asked again on return.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The same call the wrapped screens make.
		ActivityHelper.me().onStop(this, false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityHelper.me().onRestart(this, false);
	}
}
