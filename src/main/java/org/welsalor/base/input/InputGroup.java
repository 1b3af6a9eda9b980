package org.welsalor.base.input;

import android.content.Context;
import android.widget.LinearLayout;

import org.welsalor.base.R;

/**
 * A rounded box in the form that stacks its inputs one below the other.
 */
public class InputGroup extends LinearLayout {

	public InputGroup(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.shape_bg);
	}

	/**
	 * Each input takes the full width of the box and only the height it needs.
	 */
	public void addInput(BaseInput input) {
		addView(input, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
}
