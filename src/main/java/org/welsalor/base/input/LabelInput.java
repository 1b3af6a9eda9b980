package org.welsalor.base.input;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * A row that only shows a text, such as a heading or a note in the form.
 */
public class LabelInput extends BaseInput {

	/**
	 * Shows the text of labelId only. It holds no value and overrides none of the input checks.
	 */
	public LabelInput(Activity activity, int labelId, boolean isLast) {
		super(activity, isLast);
		LinearLayout content = new LinearLayout(activity);
		content.addView(createLabelViewInLinearLayout(activity, labelId));
		addMain(activity, content);
		addLine(activity);
	}
}
