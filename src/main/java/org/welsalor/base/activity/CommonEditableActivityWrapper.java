/*
 * Builds and manages a shared group of reminder inputs for edit screens: an on/off switch, a
 * "remind at" choice, an explicit time, a type, a repeat count and a ringtone. Subclasses pick one
 * of three createRemindInput overloads, and each overload leaves a different set of fields null.
 * Every change reported to onChanged re-runs the three visibility handlers, so which inputs show
 * always follows the current switch, "at" and type values. validateInput checks the reminder
 * inputs in a fixed order, returns the message of the first failing check, and hands over to the
 * parent's validation only when all pass.
 */
package org.welsalor.base.activity;

import android.app.Activity;

import java.util.Date;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.R;
import org.welsalor.base.input.ArraySingleSelectInput;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.CheckboxInput;
import org.welsalor.base.input.DateTimeInput;
import org.welsalor.base.input.NumberInput;
import org.welsalor.base.input.RingtoneInput;

public class CommonEditableActivityWrapper extends EditableActivityWrapper {
	/**
	 * The six reminder inputs, shared by the creation overloads, the visibility handlers and
	 * validateInput; the switch and the time input are set only by the six-argument overload, and
	 * the "at" input is not set by the three-argument one.
	 */
	protected ArraySingleSelectInput mRemindAtInput;
	protected ArraySingleSelectInput mRemindTypeInput;
	protected DateTimeInput mRemindTimeInput;
	protected NumberInput mRemindCountInput;
	protected RingtoneInput mRemindRingtoneInput;
	protected CheckboxInput mRemindCheckBoxInput;

	public CommonEditableActivityWrapper(Activity activity) {
		super(activity);
	}

	/**
	 * Creates every reminder input, including the switch and the explicit time, seeded with the
	 * saved values passed in; rid seeds the ringtone input.
	 */
	protected void createRemindInput(boolean checked, int remindAt, int remindType, long remindDate, int remindCount,
			long rid) {
		mRemindCheckBoxInput = createCheckboxInput(checked, R.string.remind);
		mRemindCheckBoxInput.setListener(new CheckboxInput.OnCheckChangedListener() {
			@Override
            public void onCheckChanged(boolean newValue) {
	            // Only switching reminders on asks ActivityHelper to show the bubble tip under the
	            // "REMIND_TIP" condition; switching off does nothing.
	            if ( newValue ) {
	                ActivityHelper.me().execUnderCondition(new ActivityHelper.Executor(){
	                    @Override
	                    public void execute(){
	                        showBubbleTips(R.string.remind_tips, mRemindCheckBoxInput, 50, 0);
	                    }
	                }, new ActivityHelper.Condition(0, "REMIND_TIP"));
	            }
            }
		});
		mRemindAtInput = createArraySingleSelectInput(remindAt, R.string.remind_at, R.array.remind_at_labels);
		mRemindTimeInput = createDateTimeInput(R.string.remind_time, BaseConst.DATE_PICKER_MODE_DATETIME, remindDate);
		mRemindTypeInput = createArraySingleSelectInput(remindType, R.string.remind_type, R.array.remind_type_labels);
		mRemindCountInput = createNumberInput(remindCount, 10, R.string.remind_count);
		mRemindRingtoneInput = createRingtoneInput(rid, R.string.remind_ringtone, true);

		// Each key except the time's names a default setting, so a new record starts from the
		// user's defaults; the time input gets no key.
		mRemindAtInput.setDefaultValueKey("setting_default_remind_at");
		mRemindTypeInput.setDefaultValueKey("setting_default_remind_type");
		mRemindCountInput.setDefaultValueKey("setting_default_remind_count");
		mRemindCheckBoxInput.setDefaultValueKey("setting_default_remind");
		mRemindRingtoneInput.setDefaultValueKey("setting_default_remind_rid");
	}

	protected void onRemindCheckChanged() {
	    // Returns early when the overloads that create no switch or no "remind at" input were used,
	    // so the lines below never hit a null switch, "at" or type input.
	    if ( mRemindCheckBoxInput == null || mRemindAtInput == null || mRemindTypeInput == null ) {
	        return;
	    }
		if (mRemindAtInput != null) {
			mRemindAtInput.setVisible(mRemindCheckBoxInput.getValue());
		}
		if (mRemindTimeInput != null) {
			// Value BaseConst.REMIND_AT_USERDEFINE of "remind at" is the user-defined choice; only it
			// shows an explicit time and a repeat count.
			mRemindTimeInput.setVisible(mRemindCheckBoxInput.getValue() && mRemindAtInput != null
			        && mRemindAtInput.getValue() == BaseConst.REMIND_AT_USERDEFINE);
		}
		mRemindTypeInput.setVisible(mRemindCheckBoxInput.getValue());
		mRemindCountInput.setVisible(mRemindAtInput != null && (mRemindAtInput.getValue() == BaseConst.REMIND_AT_USERDEFINE // user define
				&& ((mRemindCheckBoxInput.getValue()))));
		// The ringtone is shown only when reminders are on and the type is not
		// BaseConst.REMIND_TYPE_VIBRATE; onRemindTypeChanged and validateInput use the same rule.
		mRemindRingtoneInput.setVisible((
		((mRemindTypeInput == null || (mRemindTypeInput.getValue() != BaseConst.REMIND_TYPE_VIBRATE && mRemindCheckBoxInput != null && mRemindCheckBoxInput
				.getValue())))
				&& ((mRemindCheckBoxInput != null && mRemindCheckBoxInput.getValue()))));
	}
	/**
	 * Creates the inputs without the switch or time; with no switch, onRemindAtChanged always
	 * hides the count, and onRemindTypeChanged always hides the ringtone.
	 */
	protected void createRemindInput(int remindAt, int remindType, int remindCount, long rid){
	    mRemindAtInput = createArraySingleSelectInput(remindAt, R.string.remind_at, R.array.remind_at_labels);
        mRemindTypeInput = createArraySingleSelectInput(remindType, R.string.remind_type, R.array.remind_type_labels);
        mRemindCountInput = createNumberInput(remindCount, 10, R.string.remind_count);
        mRemindRingtoneInput = createRingtoneInput(rid, R.string.remind_ringtone, true);

        mRemindAtInput.setDefaultValueKey("setting_default_remind_at");
        mRemindTypeInput.setDefaultValueKey("setting_default_remind_type");
        mRemindCountInput.setDefaultValueKey("setting_default_remind_count");
        mRemindRingtoneInput.setDefaultValueKey("setting_default_remind_rid");
    }
	/**
	 * Creates only type, count and ringtone, with no "at" input; onRemindCheckChanged then returns
	 * at once, and the count and ringtone visibility follows onRemindAtChanged and
	 * onRemindTypeChanged.
	 */
	protected void createRemindInput(int remindType, int remindCount, long rid){
        mRemindTypeInput = createArraySingleSelectInput(remindType, R.string.remind_type, R.array.remind_type_labels);
        mRemindCountInput = createNumberInput(remindCount, 10, R.string.remind_count);
        mRemindRingtoneInput = createRingtoneInput(rid, R.string.remind_ringtone, true);

        mRemindTypeInput.setDefaultValueKey("setting_default_remind_type");
        mRemindCountInput.setDefaultValueKey("setting_default_remind_count");
        mRemindRingtoneInput.setDefaultValueKey("setting_default_remind_rid");
    }

	/**
	 * Shows the ringtone only when the type is not vibrate and the switch exists and is on; it
	 * does nothing when no type input was created.
	 */
	protected void onRemindTypeChanged() {
		if ( mRemindTypeInput != null ) 
		if (mRemindTypeInput.getValue() != BaseConst.REMIND_TYPE_VIBRATE && mRemindCheckBoxInput != null
		        && mRemindCheckBoxInput.getValue()) {
			mRemindRingtoneInput.show();
		} else {
			mRemindRingtoneInput.hide();
		}
	}

	/**
	 * Shows the time (if created) and the count only when "at" is user-defined and the switch
	 * exists and is on, otherwise hides them both.
	 */
	protected void onRemindAtChanged() {
		if ( mRemindAtInput != null ) {
    		boolean userDefine = mRemindAtInput.getValue() == BaseConst.REMIND_AT_USERDEFINE;
    		if (userDefine && mRemindCheckBoxInput != null && mRemindCheckBoxInput.getValue()) {
    			if (mRemindTimeInput != null) {
    				mRemindTimeInput.show();
    			}
    			mRemindCountInput.show();
    		} else {
    			if (mRemindTimeInput != null) {
    				mRemindTimeInput.hide();
    			}
    			mRemindCountInput.hide();
    		}
		}
	}

	@Override
	protected int validateInput() {
		/**
		 * Remind
		 * 
		 */

		int ret = -1;
		// A single-pass loop so that break can leave early: the error is set only when reminders
		// are on, "at" is user-defined (BaseConst.REMIND_AT_USERDEFINE), the time is valid and
		// already in the past.
		do {
			// The time input is read only after the switch and "at" inputs are known to exist,
			// which happens only with the six-argument overload that also creates the time. For
			// example, a time one minute ago makes new Date().after(...) true, so the loop does
			// not break and the error is set.
			if (mRemindCheckBoxInput == null || mRemindAtInput == null || !mRemindCheckBoxInput.getValue()
			        || mRemindTimeInput.isInvalid()
			        || !new Date().after(new Date(mRemindTimeInput.getValue())) || mRemindAtInput.getValue() != BaseConst.REMIND_AT_USERDEFINE) {
				break;
			}
			ret = R.string.wrong_remind_time;
		} while (false);
		// Each later check runs only while ret is still -1, so the first failure in the order
		// time, type, "at", count, ringtone is the one reported.
		if ( mRemindCheckBoxInput != null && mRemindCheckBoxInput.getValue() && ret == -1 && mRemindTypeInput != null &&
		        mRemindTypeInput.isInvalid()) {
			ret = R.string.require_remind_type;
		}
		if ( mRemindCheckBoxInput != null && mRemindCheckBoxInput.getValue() && ret == -1 && mRemindAtInput != null &&
		        mRemindAtInput.isInvalid()) {
			ret = R.string.require_remind_at;
		}
		if ( mRemindCheckBoxInput != null && mRemindAtInput != null && ret == -1 && 
		        mRemindCheckBoxInput.getValue() && mRemindTypeInput != null && mRemindAtInput != null &&
		        mRemindAtInput.getValue() == BaseConst.REMIND_AT_USERDEFINE && mRemindCountInput.isInvalid()) {
			ret = R.string.require_remind_count;
		}
		// The ringtone is required under the same rule that makes it visible: reminders on and the
		// type not vibrate.
		if ( mRemindCheckBoxInput != null && mRemindAtInput != null && ret == -1 && mRemindCheckBoxInput.getValue()
		        && mRemindTypeInput != null && mRemindTypeInput.getValue() != BaseConst.REMIND_TYPE_VIBRATE && mRemindRingtoneInput.isInvalid()) {
			ret = R.string.select_rintone;
		}
		if (ret == -1) {
			ret = super.validateInput();
		}
		return ret;
	}

	@Override
	public void onChanged(BaseInput input, Object oldValue, Object newValue) {
		// onRemindCheckChanged runs last and resets the visibility of every input it reaches, so
		// when it does not return early its result is the one that holds.
		super.onChanged(input, oldValue, newValue);
		onRemindAtChanged();
		onRemindTypeChanged();
		onRemindCheckChanged();
	}
}
