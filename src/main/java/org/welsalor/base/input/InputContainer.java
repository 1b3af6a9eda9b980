package org.welsalor.base.input;

import android.content.Context;
import android.widget.LinearLayout;

import org.welsalor.base.util.DisplayUtil;

/**
 * The form: a vertical column of input groups, each set off by a margin.
 */
public class InputContainer extends LinearLayout {

	public InputContainer(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Every group gets a margin on the left, right and top; the last one also at the bottom.
	 */
	public void addGroup(InputGroup group, boolean isLast) {
		// 10 dp converted into pixels for this screen's density.
		int margin = DisplayUtil.dip2px(10, getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Groups get no bottom margin, because the next group's top margin already spaces them;
		// only the last group closes the column.
		lp.setMargins(margin, margin, margin, isLast ? margin : 0);
		addView(group, lp);
	}
}
