package org.welsalor.base.input;

import android.content.Context;
import android.content.DialogInterface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.util.Utils;

/**
 * Multi-choice form row whose value is a comma-separated list of item indices, e.g. "0,2" selects
 * the first and third items.
 */
public class ArrayMultibleSelectInput extends BaseSelectInput implements
        DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    private boolean[] mSelected;
    /**
     * Index to checked state; entries may be false after unchecking, so absent and false both mean
     * unselected.
     */
    private Map<Integer, Boolean> mStatus = new LinkedHashMap<Integer, Boolean>(32);
    private String mNewValue;
    private String mOldValue;
    private String[] mItems;

    public ArrayMultibleSelectInput(Context context, String value, String[] items, int label, boolean last) {
        super(context, label, last);
        mNewValue = value;
        mOldValue = value;

        if (value != null) {
            String[] values = value.split(",");
            for (String v : values) {
                if (v != null && v.trim().length() > 0) {
                    // Each non-blank part must be a plain integer; spaces around it or other text
                    // make Integer.valueOf throw.
                    mStatus.put(Integer.valueOf(v), true);
                }
            }
        }

        mItems = items;
        updateText();
    }

    public ArrayMultibleSelectInput(Context context, String value,
                                    int valuesId, int label, boolean last) {
        this(context, value, context.getResources().getStringArray(valuesId), label, last);
    }

    public void setValue(String value) {
        mOldValue = mNewValue;
        mNewValue = value;
        mStatus.clear();

        if (value != null) {
            String[] values = value.split(",");
            for (String v : values) {
                if (v != null && v.trim().length() > 0) {
                    // Earlier entries were cleared above, so only the indices of the new value
                    // are checked.
                    mStatus.put(Integer.valueOf(v), true);
                }
            }
        }


        updateText();
        notifyValueChange(mOldValue, mNewValue);
    }

    public void updateText() {
        StringBuilder buffer = new StringBuilder();
        int cnt = 0;
        for (int i = 0; i < mItems.length; i++) {
            // Indices at or past mItems.length are ignored, so stale entries do not show.
            if (mStatus.get(i) != null && mStatus.get(i)) {
                if (cnt > 0) {
                    buffer.append(getContext().getString(R.string.comma1));
                }
                buffer.append(mItems[i]);
                cnt++;
            }
        }

        CharSequence text = null;
        if ( cnt > 0 ) {
            // The joined labels are cut to 15 characters for the row text.
            text = Utils.extratText(buffer.toString(), 15);
        }
        setText(cnt > 0 ? text.toString() : getContext().getString(
                R.string.please_select));
    }

    @Override
    protected void showInput() {
        mSelected = new boolean[mItems.length];
        for (int i = 0; i < mItems.length; i++) {
            // Copies the stored state so the dialog opens with the current checks.
            mSelected[i] = mStatus.get(i) != null && mStatus.get(i);
        }
        ActivityHelper.me().showMultiChoiceDialog(getContext(),
                makeDialogTitle(), mItems, mSelected, this, this);
    }

    public String getValue() {
        return mNewValue;
    }

    public boolean isModified() {
        return mNewValue == null ? mOldValue != null : !mNewValue.equals(mOldValue);
    }

    public boolean isInvalid() {
        return mNewValue == null || mNewValue.length() == 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Checks are applied to mStatus at once, so they persist even if the dialog is dismissed
        // without confirming.
        mStatus.put(which, isChecked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rebuilds the value in index order, e.g. checks on 2 and 0 give "0,2"; nothing checked
        // gives an empty string, which isInvalid reports.
        StringBuilder buffer = new StringBuilder();
        int cnt = 0;
        for (int i = 0; i < mItems.length; i++) {
            if ( mStatus.get(i) != null && mStatus.get(i) ) {
                if ( cnt > 0 ) {
                    buffer.append(",");
                }
                buffer.append(i);
                cnt++;
            }
        }
        mOldValue = mNewValue;
        mNewValue = buffer.toString();

        notifyValueChange(mOldValue, mNewValue);

        updateText();
    }
}
