/*
 * Base for screens with a submit action: action bar item 0 calls validate and runs onSubmit only
 * if it returns true, and subclasses override these hooks and the button label.
 */
package org.welsalor.base.activity;

import android.app.Activity;

import org.welsalor.base.R;

public class SubmitableActivityWrapper extends InputableActivityWrapper {
	public SubmitableActivityWrapper(final Activity activity) {
		super(activity);
	}

	protected void onSubmit() {
	}

	public int getSubmitText() {
		return R.string.save;
	}

	protected boolean validate() {
		return true;
	}
	
	@Override
	public void onActionBarItemClicked(int pos) {
		switch (pos) {
		case 0:
			if (validate()) {
				onSubmit();
			}
			break;
		}
	}
}
