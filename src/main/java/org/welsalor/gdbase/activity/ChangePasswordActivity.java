// Set or change the password on ChangePasswordActivityWrapper; first setup continues to
// ChangeSecurityQuestionActivity.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.ChangePasswordActivityWrapper;

public class ChangePasswordActivity extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		// The wrapper asks where a first setup continues; this module answers with
		// ChangeSecurityQuestionActivity.
		return new ChangePasswordActivityWrapper(this) {
			@Override
			protected Class getChangeSecurityQuestionClass() {
				return ChangeSecurityQuestionActivity.class;
			}
		};
	}
}
