package org.welsalor.base.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;

import org.welsalor.base.R;

/**
 * The seven-column grid of one month page; the 1-pixel spacing shows the background as cell lines.
 */
public class CalendarGridView extends GridView {
	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER);
		// The spacing is 1 pixel, not dp, so the gaps show calendar_background as cell lines at
		// any density.
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		// A transparent selector hides the press highlight over the cells' own colours.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
		setBackgroundColor(getResources().getColor(R.color.calendar_background));
	}
}
