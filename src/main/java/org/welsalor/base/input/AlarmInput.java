package org.welsalor.base.input;

import android.app.Activity;
import android.content.Intent;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.dao.AlarmDao;
import org.welsalor.base.util.Utils;

/**
 * Form row that picks an alarm by id; any value of 0 or less counts as "no alarm" and makes the
 * input invalid.
 */
public class AlarmInput extends BaseSelectInput {
    private Activity mActivity;
    private long mOldValue = -1;
    private long mNewValue = -1;
    private long mStartDate;

    public AlarmInput(Activity activity, long value, int label, boolean last) {
        super(activity, label, last);
        // Defaults to now; callers can replace it through setStartDate before the editor opens.
        mStartDate = System.currentTimeMillis();
        mActivity = activity;

        mOldValue = value;
        mNewValue = value;
        if (value > 0) {
            setSummary(AlarmDao.me().getSummary(value));
        } else {
            setText(R.string.not_select);
        }
    }

    public void setStartDate(long date) {
        mStartDate = date;
    }

    @Override
    protected void showInput() {
        // Sends the current id and start date; the editor answers under request code
        // REQUEST_ALARM, handled in onReciveActivityResult.
        Intent intent = new Intent(mActivity, ActivityHelper.me().getAlarmEditActivityClass());
        intent.putExtra("_id_", mNewValue);
        intent.putExtra("_date_", mStartDate);

        mActivity.startActivityForResult(intent, REQUEST_ALARM);
    }

    public void onReciveActivityResult(int requestCodte, Intent data) {
        if (requestCodte == REQUEST_ALARM) {
            // A result without "_id_" yields -1, which isInvalid then reports.
            mNewValue = data.getLongExtra("_id_", -1);
            // mOldValue stays at the construction value, so isModified compares against the
            // original id, not the previous pick.
            notifyValueChange(mOldValue, mNewValue);
            String summary = data.getStringExtra("_summary_");
            setSummary(summary);
        }
    }

    @Override
    protected void onDefaultValueSet() {
        // The default only applies when no alarm was given, and it also resets mOldValue so the
        // default does not count as a change.
        if ( mNewValue <= 0 ) {
            mOldValue = mNewValue = getDefaultLong();
            setSummary(AlarmDao.me().getSummary(mNewValue));
        }
    }

    private void setSummary(String summary) {
        setText(Utils.extratText(summary, 10).toString());
    }

    public long getValue() {
        return mNewValue;
    }

    public boolean isModified() {
        return mNewValue != mOldValue;
    }

    public boolean isInvalid() {
        return mNewValue <= 0;
    }

    public boolean needReciveActivityResult() {
        return true;
    }
}
