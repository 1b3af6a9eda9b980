// GreenDroid host of an input form: the wrapper's form is the content.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.SubmitableActivityWrapper;

/**
 * No layout of its own: initContentView shows the wrapper's form when createContentView returns
 * one.
 */
public class InputableActivity extends BaseGDActivity {

	/**
	 * A submitable wrapper, since SubmitableActivity keeps this default and casts to it.
	 */
	@Override
	protected ActivityWrapper createWrapper() {
		return new SubmitableActivityWrapper(this);
	}
}
