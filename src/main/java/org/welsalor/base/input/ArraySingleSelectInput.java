package org.welsalor.base.input;

import android.content.Context;
import android.content.DialogInterface;

import org.welsalor.base.ActivityHelper;

/**
 * Single-choice form row whose value is an index into a string array taken from a resource id or
 * given directly.
 */
public class ArraySingleSelectInput extends BaseSelectInput {
    private String[] mStringArray;
    private int mNewValue = -1;
    private int mOldValue = -1;
    private int mStringArrayResource;

    public ArraySingleSelectInput(Context context, int value, int label, int arraySource, boolean last) {
        super(context, label, last);
        mNewValue = value;
        mOldValue = value;
        mStringArrayResource = arraySource;

        updateText(value);
    }

    public ArraySingleSelectInput(Context context, int value, int label, String[] arraySource, boolean last) {
        super(context, label, last);
        mNewValue = value;
        mOldValue = value;
        mStringArray = arraySource;

        updateText(value);
    }

    public void updateText(int value) {
        // A positive resource id takes precedence over a directly supplied array.
        if (mStringArrayResource > 0) {
            String[] items = getResources().getStringArray(mStringArrayResource);
            // Out-of-range values, including -1, leave the current text unchanged.
            if (value >= 0 && value < items.length) {
                setText(items[value]);
            }
        } else {
            if (value >= 0 && value < mStringArray.length) {
                setText(mStringArray[value]);
            }
        }
    }

    @Override
    protected void onDefaultValueSet() {
        // The default only applies when nothing was selected, and it also resets mOldValue so it
        // is not seen as a change.
        if ( mNewValue < 0 ) {
            mOldValue = mNewValue = getDefaultInt();
            updateText(getDefaultInt());
        }

    }

    /**
     * Does not refresh the shown text and has no effect while a resource id is set.
     */
    public void updateStringArray(String[] stringArray) {
        mStringArray = stringArray;
    }

    @Override
    protected void showInput() {
        if (mStringArrayResource > 0) {
            ActivityHelper.me().showSingleChoicDialog(getContext(),
                    makeDialogTitle(), mStringArrayResource, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onNewValueSelect(which);
                        }
                    });
        } else {
            ActivityHelper.me().showSingleChoicDialog(getContext(),
                    makeDialogTitle(), mStringArray, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onNewValueSelect(which);
                        }
                    });
        }
    }

    private void onNewValueSelect(int value) {
        // Each pick moves the current value into mOldValue, so isModified reflects only the last
        // pick.
        mOldValue = mNewValue;
        mNewValue = value;
        notifyValueChange(mOldValue, mNewValue);
        updateText(value);
    }

    public int getValue() {
        return mNewValue;
    }

    public boolean isModified() {
        return mNewValue != mOldValue;
    }

    public boolean isInvalid() {
        return mNewValue < 0;
    }
}
