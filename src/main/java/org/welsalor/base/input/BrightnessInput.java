/*
 * Seek bar from 0 to 255 that sets the activity window's brightness live as it moves; accepted
 * changes are stored and reported through notifyValueChange. The system brightness is read once in
 * the constructor and put back on the window when the activity stops.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class BrightnessInput extends BaseInput implements SeekBar.OnSeekBarChangeListener{
	private SeekBar mSeekBar;
	private int mOldValue;
	private Activity mActivity;
	private int mDefaultValue;
	private int mNewValue;

	public BrightnessInput(Activity context, int value, int label, boolean last) {
		super(context, last);
		mActivity = context;
		// A value of 0 or less means none was given, so the current system brightness is used; if
		// reading it fails, the value is kept and mDefaultValue stays 0.
		try {
			mDefaultValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS);
			if(value <= 0){
				value = mDefaultValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mOldValue = value;
		mNewValue = value;
		LinearLayout parent = new LinearLayout(context);
		parent.addView(createLabelViewInLinearLayoutCenterVertical(context, label));
		mSeekBar = new SeekBar(context);
		LinearLayout.LayoutParams seekBarLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		seekBarLP.leftMargin = dip2pix(5);
		seekBarLP.rightMargin = dip2pix(5);
		parent.addView(mSeekBar, seekBarLP);
		// 设置最大亮度
		mSeekBar.setMax(255);
		mSeekBar.setProgress(mNewValue);
		mSeekBar.setOnSeekBarChangeListener(this);
		addMain(context, parent);
		addLine(context);
		updateBrightness(mNewValue);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// Progress below 10 is ignored: neither the stored value nor the window changes.
		if(progress >= 10){
			if(fromTouch){
				notifyStartInput();
			}
			// mOldValue now holds the value before this change, and isModified compares against
			// it.
			mOldValue = mNewValue;
			mNewValue = progress;
			if(mOldValue != mNewValue) {
				notifyValueChange(mOldValue, mNewValue);
			}
			updateBrightness(progress);
		}
	}
	
	protected void updateBrightness(int progress){
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		// Maps 0 to 255 onto 0 to 1; for example, 128 becomes about 0.502.
		params.screenBrightness = progress / 255f; 
		mActivity.getWindow().setAttributes(params);     
	}

	public int getValue() {
		return mNewValue;
	}
	
	@Override
	public boolean isModified() {
		return mNewValue != mOldValue;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onReciveActivityStop(){
		super.onReciveActivityStop();
		updateBrightness(mDefaultValue);
	}

	@Override
	public boolean needReciveActivityStop(){
		return true;
	}
}
