package org.welsalor.base.input;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Read-only row: a label and a value. In a relative layout the value sits at the right of the
 * label; otherwise it goes in full under the label (for long texts such as a summary).
 */
public class LabelValueInput extends BaseInput {
	private TextView mValueView;

	public LabelValueInput(Activity activity, boolean relativeLayout, int labelId, String value,
			boolean paddingView) {
		super(activity, paddingView);
		ViewGroup content;
		if (relativeLayout) {
			content = new RelativeLayout(activity);
			content.addView(createLabelViewInRelativeLayoutCenterVertical(activity, labelId));
			mValueView = createTextViewNoLimit(activity, value);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Pinned to the right edge, and inset by the same padding that other rows use for
			// their controls.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.rightMargin = mInputPadding;
			mValueView.setLayoutParams(lp);
		} else {
			content = new LinearLayout(activity);
			((LinearLayout) content).setOrientation(LinearLayout.VERTICAL);
			content.addView(createLabelViewInLinearLayout(activity, labelId));
			mValueView = createTextViewNoLimit(activity, value);
		}
		mValueView.setText(value);
		content.addView(mValueView);
		addMain(activity, content);
		addLine(activity);
	}

	/**
	 * Changes only the shown text; no listener is told.
	 */
	public void setText(String text) {
		mValueView.setText(text);
	}
}
