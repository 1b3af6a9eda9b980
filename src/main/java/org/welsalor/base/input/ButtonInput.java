/*
 * Clickable row showing a label and a right-hand arrow, whose clicks go to the listener passed in;
 * it holds no value and overrides none of the value hooks.
 */
package org.welsalor.base.input;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsalor.base.R;
import org.welsalor.base.util.DisplayUtil;

public class ButtonInput extends BaseInput {

	public ButtonInput(Context context, int label, View.OnClickListener onCLickListener, boolean last) {
		super(context, last);
		setClickable(true);
		this.setBackgroundResource(R.drawable.list_item_background);
		RelativeLayout parent = new RelativeLayout(context);
		ImageView intoView = createIntoViewInRelativeLayout(context);
		parent.addView(intoView);

		TextView labelView = createLabelView(context, label);
		RelativeLayout.LayoutParams  labelLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLP.addRule(RelativeLayout.LEFT_OF);
		// Converts 12 dip to pixels with the same scaledDensity that dip2pix uses.
		labelLP.rightMargin = DisplayUtil.dip2px(12, getResources().getDisplayMetrics().scaledDensity);
		labelView.setLayoutParams(labelLP);
		parent.addView(labelView, labelLP);
		addMain(context, parent);
		addLine(context);
		// The listener is set on the row itself, so a tap anywhere on the row triggers it.
		setOnClickListener(onCLickListener);
	}
}
