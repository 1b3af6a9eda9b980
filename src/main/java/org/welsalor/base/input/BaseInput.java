/*
 * Base class for form rows laid out as vertical LinearLayouts. Subclasses build their views in
 * their constructors with the protected factory helpers, add them with addMain, and finish with
 * addLine, which draws a divider unless the row was created as last. A value change goes through
 * notifyValueChange: it first stores the new value in Config under mDefaultValueKey, when one is
 * set, and then calls each registered OnValueChangedListener with the boxed old and new values.
 * The getDefault* readers hand the stored value back, and onDefaultValueSet is the subclass hook
 * for applying it.
 */
package org.welsalor.base.input;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.util.DisplayUtil;
import org.welsalor.base.util.Utils;

public abstract class BaseInput extends LinearLayout{
	/**
	 * Id counter shared by every instance of every subclass; nextId hands out 100, 101, 102 and so
	 * on, and it is never reset.
	 */
	private static int ID_FEED = 100;
	public interface OnValueChangedListener{
		/**
		 * Receives the row that changed plus its old and new values, boxed as Integer, Long,
		 * String or Boolean according to the notifyValueChange overload used.
		 */
		public void onChanged(BaseInput input, Object oldValue, Object newValue);
	}
	public interface InputListener{
		/**
		 * Called through notifyStartInput, which subclasses fire when the user starts interacting,
		 * for example on a click or a touch-driven seek bar move.
		 */
		public void onInputStart();
	}
	/**
	 * 标签的字体大小
	 */
	protected static int SIZE_LABEL = 16;
	/**
	 * 标签字体的颜色
	 */
	protected static int COLOR_LABEL = Color.parseColor("#4A4A4A");
	/**
	 * 文本的颜色
	 */
	protected static int COLOR_TEXT = Color.parseColor("#385487");
	
	/**
	 * Created on the first add; it stays null while nothing is registered, and
	 * notifyValueChangedListeners checks for that.
	 */
	private List<OnValueChangedListener> mValueChangedListeners;

	/**
	 * Returns this so registrations can be chained; a listener added twice is called twice per
	 * change.
	 */
	public BaseInput addValueChangedListener(OnValueChangedListener listener){
		if(mValueChangedListeners == null){
			mValueChangedListeners = new ArrayList<OnValueChangedListener>();
		}
		mValueChangedListeners.add(listener);
		return this;
	}

	private List<InputListener> mInputListeners;
	/**
	 * Null listeners are ignored; the list is created on first use, and the method returns this
	 * for chaining.
	 */
	public BaseInput addInputListener(InputListener listener){
		if(listener != null){
			if(mInputListeners == null){
				mInputListeners = new ArrayList<InputListener>();
			}
			mInputListeners.add(listener);
		}
		return this;
	}
	
	/**
	 * True for the last row, which suppresses the divider in addLine.
	 */
	private boolean mLast;
	/**
	 * Config key under which the value is saved and read back; while it is null, nothing is saved
	 * and the readers return their fallbacks.
	 */
	protected String mDefaultValueKey;
	/**
	 * Decides whether setDefaultValueKey triggers onDefaultValueSet.
	 */
	private boolean mApplyDefaultValue;
	public BaseInput(Context context, boolean last){
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mLast = last;
		// Computed here so subclass constructors, which run after this one, can already use
		// setInputPadding and the margins built on it; the value is 6 dip.
		mInputPadding = DisplayUtil.dip2px(6, getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Converts dip to pixels with DisplayUtil.dip2px, passing scaledDensity, which on Android also
	 * reflects the user's font size setting.
	 */
	protected int dip2pix(int dip){
		return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);
	}
	
	/**
	 * Distinct codes from 990 to 997 that subclasses can match against the requestCode given to
	 * onReciveActivityResult.
	 */
	protected static final int REQUEST_ALARM = 990;
	protected static final int REQUEST_APP = 991;
	protected static final int REQUEST_RINGTONE = 992;
	protected static final int REQUEST_CONTACTS = 993;
	protected static final int REQUEST_AUDIO = 994;
	protected static final int REQUEST_TAKE_PICTURE = 995;
	protected static final int REQUEST_SELECT_IMAGE = 996;
	protected static final int REQUEST_SELECT_DIR = 997;

	public void onReciveActivityResult(int requestCode, Intent data){

	}

	public void onReciveActivityStop(){
		
	}

	/**
	 * Returns false by default; a subclass that handles a hook overrides the matching need method
	 * to return true, as BrightnessInput does for the stop hook.
	 */
	public boolean needReciveActivityResult(){
		return false;
	}

	public boolean needReciveActivityStop(){
		return false;
	}
	
	protected int mInputPadding;
	/**
	 * The left side gets 4 extra raw pixels, not converted from dip; the other three sides use
	 * mInputPadding alone.
	 */
	protected void setInputPadding(View v){
		v.setPadding(mInputPadding + 4, mInputPadding, mInputPadding, mInputPadding);
	}
	
	/**
	 * Only the horizontal margins are set; top and bottom are left as they were.
	 */
	protected void setInputMargin(LinearLayout.LayoutParams lp){
		lp.leftMargin = mInputPadding;
		lp.rightMargin = mInputPadding;
	}

	/**
	 * The params are RelativeLayout ones, so the container must go into a RelativeLayout, where it
	 * sits at the right edge, centred vertically, 8 dip from that edge.
	 */
	protected LinearLayout createButtonContainer(Context context){
		LinearLayout buttonsContainer = new LinearLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = dip2pix(8);
		buttonsContainer.setLayoutParams(lp);
		return buttonsContainer;
	}
	
	protected TextView createLabelView(Context context, int labelRes){
		return createLabelView(context, context.getString(labelRes));
	}

	/**
	 * Label drawn in SIZE_LABEL and COLOR_LABEL; the text is set in full, without setTextLimit.
	 */
	protected TextView createLabelView(Context context, String labelText){
		TextView label = new TextView(context);
		label.setText(labelText);
		label.setTextSize(SIZE_LABEL);
		label.setTextColor(COLOR_LABEL);
		setInputPadding(label);
		return label;
	}

	protected TextView createLabelViewInRelativeLayout(Context context, int labelRes){
		return createLabelView(context, context.getString(labelRes));
	}

	/**
	 * Pins the label to the parent's left edge.
	 */
	protected TextView createLabelViewInRelativeLayout(Context context, String labelText){
		TextView label = createLabelView(context, labelText);
		RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		label.setLayoutParams(labelLP);
		return label;
	}

	protected TextView createLabelViewInRelativeLayoutCenterVertical(Context context, int labelRes){
		TextView label = createLabelView(context, labelRes);
		label.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		labelLP.addRule(RelativeLayout.CENTER_VERTICAL);
		label.setLayoutParams(labelLP);
		return label;
	}

	/**
	 * The anchor needs an id, which createIntoView gives it; the text sits left of the anchor with
	 * an 8 dip gap.
	 */
	protected TextView createTextViewInRelativeLayoutLeftTo(Context context, String text, View anchor){
		TextView textView = createTextView(context, text);
		leftTo(textView, anchor);
		return textView;
	}

	/**
	 * Replaces the view's layout params entirely; BaseSelectInput uses this to put mText back left
	 * of the arrow when read-only mode ends.
	 */
	protected void leftTo(TextView view, View anchor){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, anchor.getId());
		lp.rightMargin = dip2pix(8);
		view.setLayoutParams(lp);
	}

	/**
	 * Buttons are 30 dip high, with 15 dip of space to their left.
	 */
	protected void addButton(Button button, LinearLayout container){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				dip2pix(30));
		lp.leftMargin = dip2pix(15);
		container.addView(button, lp);
	}

	/**
	 * Same as the TextView overload, but 30 dip high and centred vertically.
	 */
	protected void leftTo(Button view, View anchor){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2pix(30));
		lp.addRule(RelativeLayout.LEFT_OF, anchor.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = dip2pix(8);
		view.setLayoutParams(lp);
	}

	/**
	 * Puts the view at the parent's right edge with a 3 dip margin; BaseSelectInput uses it when
	 * the arrow is hidden in read-only mode.
	 */
	protected void parentRight(TextView view){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = dip2pix(3);
		view.setLayoutParams(lp);
	}

	protected void parentRightButton(Button view){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2pix(30));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = dip2pix(3);
		view.setLayoutParams(lp);
	}

	protected TextView createTextViewInRelativeLayoutLeftToAndCenterVertical(Context context,
			String text, View anchor){
		TextView textView = createTextView(context, text);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLP.addRule(RelativeLayout.LEFT_OF, anchor.getId());
		textLP.addRule(RelativeLayout.CENTER_VERTICAL);
		textLP.rightMargin = dip2pix(8);
		textView.setLayoutParams(textLP);
		return textView;
	}

	protected TextView createLabelViewInRelativeLayoutRight(Context context, int labelRes){
		TextView label = createLabelView(context, labelRes);
		RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		label.setLayoutParams(labelLP);
		return label;
	}

	/**
	 * Value text: the string goes through setTextLimit and is drawn in COLOR_TEXT, which sets it
	 * apart from labels.
	 */
	protected TextView createTextView(Context context, String txt){
		TextView text = new TextView(context);
		setTextLimit(text, txt);
		text.setTextSize(SIZE_LABEL);
		text.setTextColor(COLOR_TEXT);
		setInputPadding(text);
		return text;
	}

	/**
	 * The txt argument is set on the view in full, without the limit used by createTextView.
	 */
	protected TextView createTextViewNoLimit(Context context, String txt){
		TextView text = new TextView(context);
		text.setText(txt);
		text.setTextSize(SIZE_LABEL);
		text.setTextColor(COLOR_TEXT);
		setInputPadding(text);
		return text;
	}

	/**
	 * White 16 sp text on the deep blue background, with 8 dip side padding and no vertical
	 * padding.
	 */
	protected Button createButton(Context context, int txtRes){
		Button button = new Button(context);
		button.setText(txtRes);
		button.setBackgroundResource(R.drawable.button_background_deep_blue);
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setPadding(dip2pix(8), 0, dip2pix(8), 0);
		return button;
	}

	protected Button createButtonInRelativeLayout(Context context, int txtRes){
		Button button = createButton(context, txtRes);
		RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2pix(30));
		buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLP.rightMargin = dip2pix(8);
		button.setLayoutParams(buttonLP);
		return button;
	}

	/**
	 * Same as createButtonInRelativeLayout, but anchored LEFT_OF another view with a 20 dip gap
	 * instead of being aligned to the parent's right edge.
	 */
	protected Button createButtonInRelativeLayoutLeftTo(Context context, int txtRes, View anchor){
		Button button = createButton(context, txtRes);
		RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2pix(30));
		buttonLP.addRule(RelativeLayout.LEFT_OF, anchor.getId());
		buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLP.rightMargin = dip2pix(20);
		button.setLayoutParams(buttonLP);
		return button;
	}

	/**
	 * Static, so it works on any TextView; the text is passed through Utils.extratText with 10 as
	 * the second argument.
	 */
	protected static void setTextLimit(TextView v, String txt){
		v.setText(Utils.extratText(txt, 10));
	}

	protected TextView createTextViewInRelativeLayout(Context context, String txt){
		TextView text = createTextView(context, txt);
		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(textLP);
		return text;
	}

	/**
	 * Width 0 with weight 1 makes the text fill whatever horizontal space its siblings leave in a
	 * horizontal LinearLayout.
	 */
	protected TextView createTextViewInLinearLayoutRemain(Context context, String txt){
		TextView text = createTextView(context, txt);
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		textLP.leftMargin = dip2pix(10);
		text.setLayoutParams(textLP);
		return text;
	}

	protected TextView createTextViewInLinearLayout(Context context, String txt){
		TextView text = createTextView(context, txt);
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textLP.leftMargin = dip2pix(10);
		textLP.rightMargin = dip2pix(10);
		text.setLayoutParams(textLP);
		return text;
	}

	protected TextView createTextViewInRelativeLayoutRight(Context context, String txt){
		TextView text = createTextView(context, txt);
		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textLP.rightMargin = mInputPadding;
		text.setLayoutParams(textLP);
		return text;
	}

	/**
	 * Gives the arrow a new id from nextId so that other views can be placed LEFT_OF it.
	 */
	protected ImageView createIntoView(Context context){
		ImageView into = new ImageView(context);
		into.setImageResource(R.drawable.into_icon);
		into.setId(nextId());
		return into;
	}

	/**
	 * A 12 dip square, aligned right and centred vertically, mInputPadding from the right edge.
	 */
	protected ImageView createIntoViewInRelativeLayout(Context context){
		ImageView into = createIntoView(context);
		int intoDimens = dip2pix(12);
		RelativeLayout.LayoutParams intoLP = new RelativeLayout.LayoutParams(intoDimens,
				intoDimens);
		intoLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		intoLP.addRule(RelativeLayout.CENTER_VERTICAL);
		intoLP.rightMargin = mInputPadding;
		into.setLayoutParams(intoLP);
		return into;
	}

	protected ImageView createIntoViewInLinearLayout(Context context){
		ImageView into = createIntoView(context);
		int intoDimens = dip2pix(12);
		LinearLayout.LayoutParams intoLP = new LinearLayout.LayoutParams(intoDimens, intoDimens);
		intoLP.rightMargin = mInputPadding;
		intoLP.gravity = Gravity.CENTER_VERTICAL;
		into.setLayoutParams(intoLP);
		return into;
	}

	protected TextView createLabelViewInLinearLayout(Context context, int labelRes){
		TextView label = createLabelView(context, labelRes);
		LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(labelLP);
		return label;
	}

	protected TextView createLabelViewInLinearLayout(Context context, String labelText){
		TextView label = createLabelView(context, labelText);
		LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(labelLP);
		return label;
	}

	protected TextView createLabelViewInLinearLayoutCenterVertical(Context context, int labelRes){
		TextView label = createLabelView(context, labelRes);
		label.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLP.gravity = Gravity.CENTER_VERTICAL;
		label.setLayoutParams(labelLP);
		return label;
	}

	/**
	 * When called after addMain, the divider is added below the content; it is 1 raw pixel high
	 * and is skipped for the last row.
	 */
	protected void addLine(Context context){
		if (!mLast) {
			View line = new View(context);
			line.setBackgroundResource(R.drawable.shape_line);
			LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					1);
			addView(line, lineLP);
		}
	}

	/**
	 * Uses 8 dip vertical padding and no horizontal padding.
	 */
	protected void addMain(Context context, ViewGroup v){
		addMain(context, v, 8);
	}

	protected void addMain(Context context, ViewGroup v, int padding){
		addMain(context, v, padding, 0);
	}

	/**
	 * Overwrites any padding v already had; both arguments are in dip, and v fills the row's
	 * width.
	 */
	protected void addMain(Context context, ViewGroup v, int paddingVertical, int paddingHorizontal){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		int verticalPx = dip2pix(paddingVertical);
		int horizontalPx = dip2pix(paddingHorizontal);
		v.setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx);
		addView(v, lp);
	}

	/**
	 * Returns the current counter, then increments it: the first call gives 100, the second 101.
	 */
	protected int nextId(){
		return ID_FEED++;
	}

	public void show(){
		setVisibility(View.VISIBLE);
	}

	public void hide(){
		setVisibility(View.GONE);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden row takes up no space.
	 */
	public void setVisible(boolean visible){
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Default hooks say not modified and not invalid, and getValueString returns no string; rows
	 * with a value override them.
	 */
	public boolean isModified(){
		return false;
	}
	
	public boolean isInvalid(){
		return false;
	}

	/**
	 * The value is saved first, so a listener that calls getDefaultInt already sees it; saving
	 * happens even when no listener is registered.
	 */
	protected void notifyValueChange(int oldValue, int newValue) {
		saveDefaultInt(newValue);
		notifyValueChangedListeners(oldValue, newValue);
	} 

	protected void notifyValueChange(long oldValue, long newValue) {
		saveDefaultLong(newValue);
		notifyValueChangedListeners(oldValue, newValue);
	} 
	
	
	protected void notifyValueChange(String oldValue, String newValue) {
		saveDefaultString(newValue);
		notifyValueChangedListeners(oldValue, newValue);
	} 
	
	protected void notifyValueChange(boolean oldValue, boolean newValue) {
		saveDefaultBoolean(newValue);
		notifyValueChangedListeners(oldValue, newValue);
	} 

	/**
	 * Listeners run in order of registration on the calling thread; none run when the list was
	 * never created.
	 */
	private void notifyValueChangedListeners(Object oldValue, Object newValue){
		if(mValueChangedListeners != null){
			for(OnValueChangedListener listener : mValueChangedListeners){
				listener.onChanged(this, oldValue, newValue);
			}
		}
	}

	protected void notifyStartInput(){
		if(mInputListeners != null){
			for(InputListener listener : mInputListeners){
				listener.onInputStart();
			}
		}
	}

	public String getValueString() {
		return null;
	}

	/**
	 * Hook for subclasses to load the stored value through the getDefault* readers.
	 */
	protected void onDefaultValueSet(){

	}
	
	/**
	 * Order matters: onDefaultValueSet runs only if setApplyDefaultValue(true) was called before
	 * this; turning it on later does not reapply a key that is already set.
	 */
	public void setDefaultValueKey(String key) {
		mDefaultValueKey = key;
		if(mApplyDefaultValue){
			onDefaultValueSet();
		}
	}
	
	public void setApplyDefaultValue(boolean apply){
		mApplyDefaultValue = apply;
	}

	/**
	 * Returns -1 when there is no key, and passes -1 to Config as the fallback for a missing
	 * entry; the long reader matches, while the boolean reader uses false and the string reader
	 * null.
	 */
	protected int getDefaultInt(){
		return mDefaultValueKey != null ? Config.me().getInt(mDefaultValueKey, -1) : -1;
	}

	protected long getDefaultLong(){
		return mDefaultValueKey != null ? Config.me().getLong(mDefaultValueKey, -1) : -1;
	}

	protected boolean getDefaultBoolean(){
		return mDefaultValueKey != null ? Config.me().getBoolean(mDefaultValueKey, false) : false;
	}

	protected String getDefaultString(){
		return mDefaultValueKey != null ? Config.me().getString(mDefaultValueKey, null) : null;
	}

	/**
	 * Without a key nothing is saved; the other saveDefault methods follow the same rule.
	 */
	protected void saveDefaultInt(int value){
		if(mDefaultValueKey != null){
			Config.me().putInt(mDefaultValueKey, value);
		}
	}

	protected void saveDefaultLong(long value){
		if(mDefaultValueKey != null){
			Config.me().putLong(mDefaultValueKey, value);
		}
	}

	protected void saveDefaultString(String value){
		if(mDefaultValueKey != null){
			Config.me().putString(mDefaultValueKey, value);
		}
	}

	protected void saveDefaultBoolean(boolean value){
		if(mDefaultValueKey != null){
			Config.me().putBoolean(mDefaultValueKey, value);
		}
	}

	/**
	 * Starts false; setReadOnly calls onReadOnlyChagned only when the flag actually changes, so
	 * repeated calls with the same value do nothing.
	 */
	protected boolean mReadOnly;
	public void setReadOnly(boolean readOnly){
		if(mReadOnly != readOnly){
			mReadOnly = readOnly;
			onReadOnlyChagned(mReadOnly);
		}
	}
	
	protected void onReadOnlyChagned(boolean readOnLy){
		
	}
}
