package org.welsalor.base.input;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;

/**
 * Form row that picks an installed application by package name, showing its label and icon.
 */
public class ApplicationInput extends BaseInput {
    private Activity mActivity;
    private PackageManager mPM;
    private ImageView mIconView;
    private String mNewValue;
    private String mOldValue;
    private TextView mTextView;
    private String mName;

    public ApplicationInput(Activity activity, String value, int label, boolean last) {
        super(activity, last);
        mActivity = activity;
        mNewValue = value;
        mOldValue = value;
        mPM = activity.getPackageManager();

        setClickable(true);
        setBackgroundResource(R.drawable.list_item_background);

        RelativeLayout content = new RelativeLayout(activity);
        content.addView(createLabelViewInRelativeLayoutCenterVertical(activity, label));

        ImageView into = createIntoViewInRelativeLayout(activity);
        content.addView(into);

        // An unknown package leaves the label null, so it falls back to "not selected" below; the
        // icon also stays empty.
        CharSequence applicationName = null;
        if (value != null) {
            try {
                ApplicationInfo info = mPM.getApplicationInfo(value, 0);
                applicationName = info.loadLabel(mPM);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (applicationName == null) {
            applicationName = getContext().getString(R.string.not_select);
        }
        mName = applicationName.toString();

        mTextView = createTextViewInRelativeLayoutLeftToAndCenterVertical(activity,
                applicationName.toString(), into);
        // The icon is laid out left of this text view, so the view needs an id before the icon
        // rules are added.
        mTextView.setId(nextId());

        content.addView(mTextView);

        mIconView = new ImageView(activity);
        if (value != null) {
            try {
                mIconView.setImageDrawable(mPM.getApplicationIcon(value));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Icon is 36dp square, converted to pixels for the layout params.
        int size = dip2pix(36);
        RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(size,
                size);
        iconLP.addRule(RelativeLayout.LEFT_OF, mTextView.getId());
        iconLP.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLP.rightMargin = mInputPadding;
        mIconView.setLayoutParams(iconLP);

        content.addView(mIconView);

        // With no package there is no icon to show; the view is made visible again once a result
        // arrives.
        if (value == null)
            mIconView.setVisibility(View.GONE);

        addMain(activity, content);
        addLine(activity);
    }

    /**
     * Opens the picker after the normal click handling; its answer comes back under request code
     * REQUEST_APP.
     */
    public boolean performClick() {
        boolean result = super.performClick();
        mActivity.startActivityForResult(new Intent(mActivity,
                ActivityHelper.me().getSelectApplicationActivityClass()), REQUEST_APP);
        return result;
    }

    public void onReciveActivityResult(int requestCodte, Intent data) {
        if (requestCodte == REQUEST_APP) {
            // Unlike setValue callers, each picker result moves the current value into mOldValue,
            // so isModified only reflects the last pick.
            mOldValue = mNewValue;
            mNewValue = data.getStringExtra("_pkg_");
            mName = data.getStringExtra("_name_");
            notifyValueChange(mOldValue, mNewValue);
            mTextView.setText(mName);
            try {
                mIconView.setVisibility(View.VISIBLE);
                // The icon is made visible before loading, so an unknown package leaves a visible
                // but unchanged icon.
                mIconView.setImageDrawable(mPM.getApplicationIcon(mNewValue));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean needReciveActivityResult() {
        return true;
    }

    /**
     * Does not call notifyValueChange and does not update mName, so getName keeps the earlier
     * label.
     */
    public void setValue(String value) {
        mOldValue = mNewValue;
        mNewValue = value;
        try {
            ApplicationInfo info = mPM.getApplicationInfo(value, 0);
            mTextView.setText(info.loadLabel(mPM));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            mIconView.setImageDrawable(mPM.getApplicationIcon(value));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isInvalid() {
        return mNewValue == null || mNewValue.length() == 0;
    }

    public boolean isModified() {
        return mNewValue == null ? mOldValue != null : !mNewValue.equals(mOldValue);
    }

    public String getValue() {
        return mNewValue;
    }

    public String getName() {
        return mName;
    }
}
