// Wrapper of BaseSettingsActivity: loads R.xml.preference and wires the framework's keys found in
// it (privacy settings link, auto backup behind the offers gate, check for update, quit
// confirmation).
package org.welsalor.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.other.OffersGetHandler;

public class PreferenceActivityWrapper extends ActivityWrapper {
	/**
	 * Key of the preference that opens the privacy settings screen.
	 */
	public static final String KEY_PRIVACY = "setting_privacy";

	public PreferenceActivityWrapper(PreferenceActivity activity) {
		super(activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceActivity activity = (PreferenceActivity) getActivity();
		activity.addPreferencesFromResource(R.xml.preference);

		// Each key is optional: when R.xml.preference lacks it, findPreference gives null and that
		// key stays unwired.
		Preference p = activity.findPreference(KEY_PRIVACY);
		if (p != null) {
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(getActivity(), ActivityHelper.me().getPrivacySettingsActivityClass()));
					// True marks the click as handled.
					return true;
				}
			});
		}

		p = activity.findPreference(BaseConst.SETTING_AUTO_BACKUP);
		if (p != null) {
			p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, Object newValue) {
					if (Boolean.TRUE.equals(newValue)) {
						// Turned on only once the feature is unlocked (at once when it already is).
						needOfferOp(BaseConst.NEED_OFFER_AUTO_BACKUP, new OffersGetHandler() {
							@Override
							public void onOffersGet() {
								// Config is set here because the change listener returned false
								// and stored nothing.
								Config.me().setAutoBackup(true);
								((CheckBoxPreference) preference).setChecked(true);
							}
						});
						// False keeps the box unchecked for now; the handler above checks it once
						// the feature is unlocked.
						return false;
					}
					// Turning off needs no unlock and is stored at once.
					Config.me().setAutoBackup(false);
					return true;
				}
			});
		}

		p = activity.findPreference(BaseConst.SETTING_CHECK_UPDATE);
		if (p != null) {
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(getActivity(), CheckUpdateActivity.class));
					return true;
				}
			});
		}

		p = activity.findPreference(BaseConst.SETTING_DISABLE_QUIT_CONFIRM);
		if (p != null) {
			// Config caches this flag, so a change must go through it.
			p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Config.me().setDiableQuitConfirm(Boolean.TRUE.equals(newValue));
					return true;
				}
			});
		}
	}

	/**
	 * BaseSettingsActivity has already run the default Back handling.
	 */
	@Override
	public void onBackPressed() {
	}
}
