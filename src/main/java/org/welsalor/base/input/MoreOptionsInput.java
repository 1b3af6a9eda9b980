package org.welsalor.base.input;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.welsalor.base.R;

/**
 * "More options" row: a tap hides the row and reports the value change from false to true, on
 * which the screen shows its further inputs. Opening it is not an edit, so it is never modified.
 */
public class MoreOptionsInput extends BaseInput {
	private boolean mExpanded;

	public MoreOptionsInput(Activity activity, boolean isLast) {
		super(activity, isLast);
		setClickable(true);
		setBackgroundResource(R.drawable.list_item_background);

		RelativeLayout content = new RelativeLayout(activity);
		content.addView(createLabelViewInRelativeLayoutCenterVertical(activity, R.string.more_options));
		ImageView expand = new ImageView(activity);
		expand.setImageResource(R.drawable.expand_blue);
		// The arrow is 16 dp square and sits at the right edge.
		int size = dip2pix(16);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = mInputPadding;
		content.addView(expand, lp);
		addMain(activity, content);
		addLine(activity);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the notice, so a listener that calls getValue already sees true.
				mExpanded = true;
				// Once hidden, the row cannot be tapped again, so the notice is sent once and
				// always goes from false to true.
				hide();
				notifyValueChange(false, true);
			}
		});
	}

	public boolean getValue() {
		return mExpanded;
	}
}
