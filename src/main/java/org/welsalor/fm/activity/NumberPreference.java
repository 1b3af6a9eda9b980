// A settings entry that keeps an int (as setting_history_max_count is read, with getInt): a click
// picks 1..100 with the framework's number picker; the summary shows the number kept.
package org.welsalor.fm.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import org.welsalor.base.ActivityHelper;

public class NumberPreference extends Preference {
	private int mDefault;

	public NumberPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default from XML, or 0 if none is given. The summary also shows it until a value is
		// kept.
		mDefault = a.getInt(index, 0);
		return mDefault;
	}

	@Override
	public CharSequence getSummary() {
		return String.valueOf(getPersistedInt(mDefault));
	}

	@Override
	protected void onClick() {
		ActivityHelper.me().showNumberPicker(getContext(), getTitle().toString(), 100, new ActivityHelper.NumberListener() {
			@Override
			public void onNumberSelected(int num) {
				// When a change listener refuses the number, the old value stays. notifyChanged
				// redraws the summary with the new one.
				if (callChangeListener(num)) {
					persistInt(num);
					notifyChanged();
				}
			}
		});
	}
}
