/*
 * Clickable row with the label on the left, an arrow on the right and the current selection text
 * left of the arrow; a click reports input start and then calls the subclass's showInput.
 * Read-only mode hides the arrow, moves the text to the right edge and stops clicks.
 */
package org.welsalor.base.input;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsalor.base.Config;
import org.welsalor.base.R;

public abstract class BaseSelectInput extends BaseInput {

	protected TextView mText;
	protected int mLabelRes;
	private TextView mLabelView;
	private ImageView mIntoView;

	public BaseSelectInput(Context context, int label, boolean last) {
		super(context, last);
		mLabelRes = label;
		setClickable(true);
		this.setBackgroundResource(R.drawable.list_item_background);
		RelativeLayout parent = new RelativeLayout(context);
		
		mLabelView = createLabelViewInRelativeLayout(context, label);
		parent.addView(mLabelView);

		// Created before mText, which is positioned LEFT_OF this view's id.
		mIntoView = createIntoViewInRelativeLayout(context);
		parent.addView(mIntoView);
		
		mText = createTextViewInRelativeLayoutLeftTo(context, getContext().getString(getDefaultTextRes()), mIntoView);
		parent.addView(mText);
		addMain(context, parent);
		addLine(context);
	}

	/**
	 * Called from the constructor, so overrides cannot rely on subclass fields.
	 */
	protected int getDefaultTextRes() {
		return R.string.not_select;
	}

	@Override
	public boolean performClick() {
		// The parent's click handling runs first, then listeners hear that input started, before
		// the picker opens.
		boolean result = super.performClick();
		notifyStartInput();
		showInput();
		return result;
	}

	public void setText(String text) {
		setTextLimit(mText, text);
	}
	
	public void setText(int text) {
		mText.setText(text);
	}

	protected String makeDialogTitle() {
		// A space joins the two parts only when the language is English.
		return getContext().getText(R.string.please_select) + (Config.me().isEnLanguage() ? " ":"") + getContext().getString(mLabelRes);
	}

	protected abstract void showInput();

	public void setLabel(int label) {
		mLabelView.setText(label);
	}

	@Override
	protected void onReadOnlyChagned(boolean readOnLy) {
		super.onReadOnlyChagned(readOnLy);
		if(readOnLy){
			mIntoView.setVisibility(View.GONE);
			this.parentRight(mText);
			this.setClickable(false);
		}else{
			mIntoView.setVisibility(View.VISIBLE);
			leftTo(mText, mIntoView);
			this.setClickable(true);
		}
	}
}
