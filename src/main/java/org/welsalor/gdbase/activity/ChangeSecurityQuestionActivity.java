// Security question and answer editor on ChangeSecurityQuestionWrapper.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.ChangeSecurityQuestionWrapper;

/**
 * PrivacySettingsActivity starts this screen directly, and ChangePasswordActivity names it as the
 * screen that follows a first password.
 */
public class ChangeSecurityQuestionActivity extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new ChangeSecurityQuestionWrapper(this);
	}
}
