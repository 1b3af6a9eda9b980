/*
 * Sets up the shared ActivityHelper for GreenDroid screens. Every feature switch it overrides
 * returns false, and the debug tag is null. Each screen role that the base code asks for is mapped
 * to an activity class in this package. When the base onCreate finishes for the main activity, a
 * listener is added so that tapping the action bar title opens the About screen.
 */
package org.welsalor.gdbase.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import greendroid.app.GDActivity;
import greendroid.app.GDTabActivity;

import org.welsalor.base.ActivityHelper;
import org.welsalor.gdbase.activity.AboutActivity;
import org.welsalor.gdbase.activity.AlarmEditActivity;
import org.welsalor.gdbase.activity.BackupListActivity;
import org.welsalor.gdbase.activity.ChangePasswordActivity;
import org.welsalor.gdbase.activity.DatetimeListActivity;
import org.welsalor.gdbase.activity.FileSelector;
import org.welsalor.gdbase.activity.ForgetPasswordActivity;
import org.welsalor.gdbase.activity.LogActivity;
import org.welsalor.gdbase.activity.LoginActivity;
import org.welsalor.gdbase.activity.OffersTestActivity;
import org.welsalor.gdbase.activity.PrivacySettingsActivity;
import org.welsalor.gdbase.activity.SelectAppActivity;
import org.welsalor.gdbase.activity.SelectContactsActivity;
import org.welsalor.gdbase.activity.SelectRingtoneActivity;
import org.welsalor.gdbase.activity.SoundRecorder;

public class GDBaseActivityHelper extends ActivityHelper {

    @Override
    protected boolean enableUMeng() {
        return false;
    }

    @Override
    public boolean enableDebug() {
        return false;
    }

    @Override
    public String getDebugTag() {
        // With debugging turned off, no tag is supplied.
        return null;
    }

    @Override
    public boolean enableMzTrialMode() {
        return false;
    }

    @Override
    protected Class getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public Class getSelectRingtoneActivityClass() {
        return SelectRingtoneActivity.class;
    }

    @Override
    public Class getSoundRecorderActivityClass() {
        return SoundRecorder.class;
    }

    @Override
    public Class getForgetPasswordActivityClass() {
        return ForgetPasswordActivity.class;
    }

    @Override
    public Class getLogActivityClass() {
        return LogActivity.class;
    }

    @Override
    public Class getSelectContactsActivityClass() {
        return SelectContactsActivity.class;
    }

    @Override
    public Class getSelectApplicationActivityClass() {
        return SelectAppActivity.class;
    }

    @Override
    public Class getAlarmEditActivityClass() {
        return AlarmEditActivity.class;
    }

    @Override
    public Class getAboutActivityClass() {
        return AboutActivity.class;
    }

    @Override
    public Class getChangePasswordActivityClass() {
        return ChangePasswordActivity.class;
    }

    @Override
    public Class getDatetimeListActivityClass() {
        return DatetimeListActivity.class;
    }

    @Override
    public Class getBackupListActivityClass() {
        return BackupListActivity.class;
    }

    @Override
    public Class getOffersTestActivityClass() {
        return OffersTestActivity.class;
    }

    public Class getFileSelectorClass() {
        return FileSelector.class;
    }

    public Class getPrivacySettingsActivityClass() {
        return PrivacySettingsActivity.class;
    }

    @Override
    public void onCreate(final Activity activity, boolean main) {
        super.onCreate(activity, main);
        if (main) {
            // GDActivity and GDTabActivity are checked separately because each has its own
            // getGDActionBar. An activity that is neither gets no listener.
            if (activity instanceof GDActivity) {
                ((GDActivity)activity).getGDActionBar().setOnTitleViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final activity parameter is captured by the listener and used as the
                        // Intent context, so the About screen is started from the activity that
                        // was tapped.
                        activity.startActivity(new Intent(activity, AboutActivity.class));
                    }
                });
            }
            if (activity instanceof GDTabActivity) {
                ((GDTabActivity)activity).getGDActionBar().setOnTitleViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, AboutActivity.class));
                    }
                });
            }
        }
    }
}
