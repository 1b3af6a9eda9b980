package org.welsalor.fm.activity;

/**
 * The file manager's settings screen: the framework's settings host, showing R.xml.preference.
 */
public class SettingsActivity extends org.welsalor.gdbase.activity.SettingsActivity {
}
