/*
 * Shows a folder path under a label row with an arrow, and lets the user choose another folder. A
 * tap announces the start of input and opens the file selector in folder mode, starting from the
 * current path and titled with the label. The selector's RESULT_PATH answer comes back through
 * onReciveActivityResult, which replaces the value, redraws the path and reports the change. The
 * value may be null, which shows the not_select text and counts as invalid.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.activity.FileSelectorWrapper;

/**
 * Row that picks a folder through the file selector in folder mode; the whole path shows under
 * the label.
 */
public class DirectoryInput extends BaseInput {
	private Activity mActivity;
	private String mLabel;
	private String mInitValue;
	private String mValue;
	private TextView mPathView;

	public DirectoryInput(Activity activity, String label, String initValue, boolean isLast) {
		super(activity, isLast);
		mActivity = activity;
		mLabel = label;
		// The starting path is kept so isModified can compare against it.
		mInitValue = mValue = initValue;
		setClickable(true);
		setBackgroundResource(R.drawable.list_item_background);

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout labelRow = new RelativeLayout(activity);
		labelRow.addView(createLabelViewInRelativeLayout(activity, label));
		ImageView into = createIntoViewInRelativeLayout(activity);
		labelRow.addView(into);
		content.addView(labelRow);
		// The view starts with the raw initial value; updateText then swaps in the not_select text
		// when the value is null.
		mPathView = createTextViewNoLimit(activity, initValue);
		content.addView(mPathView);
		// This must run after mPathView is assigned, because updateText writes to it.
		updateText();
		addMain(activity, content);
		addLine(activity);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyStartInput();
				Intent intent = new Intent(mActivity, ActivityHelper.me().getFileSelectorClass());
				intent.putExtra(FileSelectorWrapper.SELECTION_MODE, FileSelectorWrapper.MODE_DIR);
				// The selector starts at the current value, which can be null when nothing has
				// been chosen yet.
				intent.putExtra(FileSelectorWrapper.START_PATH, mValue);
				intent.putExtra(FileSelectorWrapper.TITLE, mLabel);
				mActivity.startActivityForResult(intent, REQUEST_SELECT_DIR);
			}
		});
	}

	private void updateText() {
		if (mValue != null) {
			mPathView.setText(mValue);
		} else {
			mPathView.setText(R.string.not_select);
		}
	}

	@Override
	public void onReciveActivityResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_SELECT_DIR && data != null) {
			String old = mValue;
			// If the answer has no path, the value becomes null, and the row then shows not_select
			// and is invalid.
			mValue = data.getStringExtra(FileSelectorWrapper.RESULT_PATH);
			updateText();
			notifyValueChange(old, mValue);
		}
	}

	@Override
	public boolean needReciveActivityResult() {
		return true;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public boolean isInvalid() {
		// An empty path is treated like null.
		return mValue == null || mValue.length() == 0;
	}

	@Override
	public boolean isModified() {
		// Null-safe comparison: a start of "/a" and a current value of null counts as modified,
		// and null against null does not.
		return mValue == null ? mInitValue != null : !mValue.equals(mInitValue);
	}
}
