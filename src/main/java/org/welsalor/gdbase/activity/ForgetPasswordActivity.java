// Forgotten password: the security question on ForgetPasswordActivityWrapper.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.ForgetPasswordActivityWrapper;

/**
 * LoginActivity reaches this through ActivityHelper's forget-password class, and once a reset logs
 * in, LoginActivity's onResume closes itself.
 */
public class ForgetPasswordActivity extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new ForgetPasswordActivityWrapper(this);
	}
}
