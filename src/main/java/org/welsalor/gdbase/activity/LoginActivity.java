// Login gate (layout login): the right password logs in; Back closes the whole app; a link leads
// to the forgotten-password screen.
package org.welsalor.gdbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.gdbase.R;

public class LoginActivity extends BaseGDActivity {

	@Override
	public int createLayout() {
		return R.layout.login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = ((EditText) findViewById(R.id.password)).getText().toString();
				// The typed text is never null, so a null stored password never matches.
				if (password.equals(Config.me().getPassword())) {
					Config.me().setLogin(true);
					// Finishing returns to the screen below, which asked for the login.
					finish();
				} else {
					ActivityHelper.me().toastShort(R.string.wrong_password);
				}
			}
		});
		findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The class comes from ActivityHelper, not named in this screen.
				startActivity(new Intent(LoginActivity.this, ActivityHelper.me().getForgetPasswordActivityClass()));
			}
		});
	}

	/**
	 * Back from here after a password reset, already logged in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Config.me().isLogin())
			finish();
	}

	/**
	 * Leaving without logging in finishes every screen below as it restarts.
	 */
	@Override
	public void onBackPressed() {
		// Set before super, so the flag is in place when the screen below resumes.
		Config.me().setFinishOnResume(true);
		super.onBackPressed();
	}
}
