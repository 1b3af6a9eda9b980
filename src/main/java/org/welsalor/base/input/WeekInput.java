/*
 * Builds a row of seven toggle buttons, optionally under a label, from a comma list of day
 * indexes. The selection lives in a boolean array; getValue rebuilds the comma list from it each
 * time, in ascending order. A click flips one day, redraws that button and reports the old and new
 * lists, unless the row is read-only. An empty selection makes the input invalid.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welsalor.base.R;

/**
 * Seven day buttons, Monday first. The value is the comma list of the selected day indexes in
 * order, 0 = Monday to 6 = Sunday (e.g. "0,2,4"), as ActivityHelper.parseWeeks reads it; "" when
 * no day is selected.
 */
public class WeekInput extends BaseInput {
	/**
	 * Indexed by day, 0 for the first button to 6 for the last.
	 */
	private static final int[] DAY_LABELS = { R.string.week1_num_short, R.string.week2_num_short,
			R.string.week3_num_short, R.string.week4_num_short, R.string.week5_num_short,
			R.string.week6_num_short, R.string.week7_num_short };
	private boolean[] mSelected = new boolean[7];
	private TextView[] mButtons = new TextView[7];
	private String mInitValue;

	public WeekInput(Activity activity, String value, boolean paddingView) {
		this(activity, value, -1, paddingView);
	}

	/**
	 * labelId -1: no label, just the buttons.
	 */
	public WeekInput(Activity activity, String value, int labelId, boolean paddingView) {
		super(activity, paddingView);
		if (value != null) {
			// Blank parts are skipped and numbers outside 0..6 ignored: "0, 2,,9" selects days 0
			// and 2; a part that is not a number makes parseInt throw.
			for (String v : value.split(",")) {
				if (v.trim().length() > 0) {
					int day = Integer.parseInt(v.trim());
					if (day >= 0 && day < 7) {
						mSelected[day] = true;
					}
				}
			}
		}
		// Kept in the same form getValue builds, so only a real change of days counts.
		mInitValue = getValue();

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// Only positive ids add a label, so -1 from the shorter constructor means no label.
		if (labelId > 0) {
			content.addView(createLabelViewInLinearLayout(activity, labelId));
		}
		LinearLayout buttons = new LinearLayout(activity);
		for (int i = 0; i < 7; i++) {
			// A final copy of the index is captured by the click listener; the loop variable
			// itself cannot be.
			final int day = i;
			TextView button = new TextView(activity);
			button.setText(DAY_LABELS[i]);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(SIZE_LABEL);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read-only is checked at click time, so it can change after the buttons are
					// built.
					if (!mReadOnly) {
						toggle(day);
					}
				}
			});
			// Zero width with weight 1 gives seven equal columns, each 36 dp tall.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dip2pix(36), 1);
			lp.leftMargin = lp.rightMargin = dip2pix(2);
			buttons.addView(button, lp);
			mButtons[i] = button;
			updateButton(i);
		}
		LinearLayout.LayoutParams buttonsLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setInputMargin(buttonsLP);
		content.addView(buttons, buttonsLP);
		addMain(activity, content);
		addLine(activity);
	}

	private void toggle(int day) {
		notifyStartInput();
		// The old list is taken before the flip so the notice carries both values.
		String old = getValue();
		mSelected[day] = !mSelected[day];
		updateButton(day);
		notifyValueChange(old, getValue());
	}

	private void updateButton(int day) {
		mButtons[day].setBackgroundResource(mSelected[day] ? R.drawable.week_btn_pressed
				: R.drawable.week_btn_normal);
		mButtons[day].setTextColor(mSelected[day] ? Color.WHITE : COLOR_LABEL);
	}

	public String getValue() {
		StringBuilder buffer = new StringBuilder();
		// Always walks the days in order, so input "4,0" comes back as "0,4".
		for (int i = 0; i < 7; i++) {
			if (mSelected[i]) {
				if (buffer.length() > 0) {
					buffer.append(",");
				}
				buffer.append(i);
			}
		}
		return buffer.toString();
	}

	/**
	 * The selected days' names (R.array.weeks), joined for a summary text.
	 */
	public String getValueLabels() {
		// Assumes R.array.weeks lists its names in the same day order as the indexes.
		String[] names = getResources().getStringArray(R.array.weeks);
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (mSelected[i]) {
				if (buffer.length() > 0) {
					buffer.append(getContext().getString(R.string.comma1));
				}
				buffer.append(names[i]);
			}
		}
		return buffer.toString();
	}

	@Override
	public boolean isInvalid() {
		// No selected day gives "", which counts as invalid.
		return getValue().length() == 0;
	}

	@Override
	public boolean isModified() {
		// Because mInitValue is normalised, an initial "2,0" equals the rebuilt "0,2" and is not a
		// change.
		return !mInitValue.equals(getValue());
	}
}
