/*
 * Caches app settings from the default SharedPreferences in fields and writes each change back
 * with a synchronous commit, while also tracking Wi-Fi and network state and choosing cache, photo
 * and voice directories. me() returns the static instance, which must have been assigned before
 * any call, and a subclass supplies internalInit. init(Context) has to run before the getters and
 * path helpers, because it sets the context, loads every persisted field, registers the
 * connectivity receiver and the preference listener. Connectivity changes reach
 * onConfigChangedListener objects through notifyListener with NAME_WIFI or NAME_NETWORK and a
 * "true" or "false" value, while onSharedPreferenceChanged reads three keys back when they change
 * in the store.
 */
package org.welsalor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.welsalor.base.dao.BaseDao;
import org.welsalor.base.util.Utils;

public abstract class Config implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Receives connectivity broadcasts once init registers it; it re-reads state through
	 * checkConnectivity and notifies only for the flags whose value changed, e.g. Wi-Fi dropping
	 * while mobile data stays up sends only NAME_WIFI with "false".
	 */
	class ConnectivityUpdateReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.debug(this, "Connectivity changed");
			// The first broadcast after registration is skipped
			if (ignoreFirstNetworkBroadcast) {
				Utils.debug(this, "Ignore first network broadcast");
				// Registering for CONNECTIVITY_ACTION delivers the current state right away, and
				// init computes that state itself through checkConnectivity, so that first
				// delivery carries no change to report.
				ignoreFirstNetworkBroadcast = false;
			} else {
				// The old values are saved because checkConnectivity overwrites both fields, and
				// the comparisons below need the state from before the update.
				boolean oldWifiActive = wifiActive;
				boolean oldNetworkAvilable = networkAvailable;
				checkConnectivity();
				if (oldWifiActive != wifiActive) {
					notifyListener(Config.NAME_WIFI,
							String.valueOf(wifiActive));
				}
				if (oldNetworkAvilable != networkAvailable) {
					notifyListener(Config.NAME_NETWORK,
							String.valueOf(networkAvailable));
				}
			}
		}
	};

	/**
	 * Called with a setting name and its new value as text; for the connectivity names the value
	 * is "true" or "false".
	 */
	public interface onConfigChangedListener {
		void onChanged(String name, String value);
	}

	/**
	 * Created lazily by addListener; null means no listener was ever added, which notifyListener
	 * treats as nothing to call. Duplicates are kept and each entry is called.
	 */
	private ArrayList<onConfigChangedListener> listeners;

	/**
	 * While false, onSharedPreferenceChanged ignores every callback; setDiableQuitConfirm clears
	 * it around its own commit.
	 */
	protected boolean notify = true;

	/**
	 * Subclass hook run by init after all base fields are loaded and the connectivity receiver is
	 * registered, but before the preference listener is registered and finishInit is set.
	 */
	protected abstract void internalInit();

	/**
	 * These two names are used here only to label listener notifications; no code in this class
	 * writes them to preferences.
	 */
	public static final String NAME_WIFI = "setting_wifi";
	public static final String NAME_NETWORK = "setting_network";
	public static final String NAME_DISABLE_QUIT_CONFIRM = "setting_disable_quit_confirm";

	public static final String NAME_BASE_SELECTED_TAB_INDEX = "setting_base_selected_tab_index";

	private static final String NAME_APP_FIRST_TIME_START = "setting_app_first_time_start";

	private static final String NAME_ADS_LAST_HIDE_TIME = "setting_ads_last_hide_time";
	private static final String NAME_ADS_LAST_SHOW_TIME = "setting_ads_last_show_time";

	private static final String NAME_SELECTED_DT_INDEX = "setting_selected_dt_index";

	private static final String NAME_INIT = "setting_init";

	private static final String NAME_LAUNCH_COUNT = "setting_launch_count";

	private static final String NAME_PASSWORD = "setting_password";

	private static final String NAME_SECURITY_QUESTION = "setting_security_question";
	private static final String NAME_SECURITY_ANSWER = "setting_security_answer";

	private static final String NAME_FIRST_LAUNCH_PENDING = "setting_first_launch_pending";

	private static final String NAME_CHECK_FOR_BACKUP = "setting_check_for_backup";

	public static final String NAME_ENABLE_PRIVACY = "setting_enable_privacy";
	public static final String NAME_WEAK_PRIVACY = "setting_weak_privacy";
	public static final String NAME_REMIND_IN = "setting_remind_in";

	private static final String NAME_AUTO_BACKUP = "setting_auto_backup";

	private static final String NAME_NEXT_BACKUP_TIME = "setting_next_backup_time";

	public static final String NAME_WAKE_SCREEN = "setting_wake_screen";

	protected SharedPreferences preferences;
	private String securityQuestion;
	private String securityAnswer;

	private boolean login;
	private String password;
	private long adsHideLastTime;

	private boolean disableQuitConfirm;
	protected Context context;
	protected static Config instance;
	private boolean initialized;
	private boolean appFirstTimeStart;
	/**
	 * Starts true and lives only in memory; unlike appFirstTimeStart it is never written to
	 * preferences.
	 */
	private boolean setAppFirstTimeStartFlag = true;

	/**
	 * Returns false when the key is absent; getBoolean(String, boolean) lets the caller pick
	 * another default.
	 */
	public boolean getBoolean(String name) {
		return preferences.getBoolean(name, false);
	}

	/**
	 * Compares only the language part of the default locale, so en_US and en_GB both count as
	 * English.
	 */
	public boolean isEnLanguage() {
		if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return true;
		}
		return false;
	}

	public String getString(String name, String defValue) {
		return preferences.getString(name, defValue);
	}

	/**
	 * Falls back to default_value when preferences is null, e.g. before init has run.
	 */
	private int getValueInt(SharedPreferences preferences, String key,
			int default_value) {
		int result = default_value;
		if (preferences != null) {
			result = preferences.getInt(key, default_value);
		}
		return result;
	}

	/**
	 * Same null fallback as getValueInt, for booleans.
	 */
	private boolean getValueBoolean(SharedPreferences preferences, String key,
			boolean default_value) {
		boolean result = default_value;
		if (preferences != null) {
			result = preferences.getBoolean(key, default_value);
		}
		return result;
	}

	/**
	 * Runs once: finishInit is set only near the end of the first call, so later calls do nothing.
	 * Order matters here: context comes first because the database path and checkConnectivity need
	 * it, fields are read before internalInit so a subclass sees them loaded, and connectivity is
	 * checked last, leaving wifiActive and networkAvailable false until then.
	 */
	public void init(Context ctx) {
		Log.d(ActivityHelper.me().getDebugTag(), "init config " + finishInit);
		if (!finishInit) {
			context = ctx;
			File path = context.getFileStreamPath(BaseDao.me().getDbName());
			// Because of ||, importDB is called only when the database file is missing, and its
			// result then decides the flag passed to BaseDao.
			BaseDao.me().init(context, path != null && path.exists() || ActivityHelper.me().importDB());
			preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			disableQuitConfirm = getValueBoolean(preferences,
					NAME_DISABLE_QUIT_CONFIRM, false);
			initialized = getValueBoolean(preferences, NAME_INIT, false);
			firstLaunchPending = getValueBoolean(preferences,
					NAME_FIRST_LAUNCH_PENDING, false);
			appFirstTimeStart = getValueBoolean(preferences,
					NAME_APP_FIRST_TIME_START, false);
			adsHideLastTime = preferences.getLong(NAME_ADS_LAST_HIDE_TIME, 0);
			adsShowLastTime = preferences.getLong(NAME_ADS_LAST_SHOW_TIME, 0);
			selectedDtIndex = preferences.getInt(NAME_SELECTED_DT_INDEX, 0);
			launchCount = preferences.getInt(NAME_LAUNCH_COUNT, 0);

			password = preferences.getString(NAME_PASSWORD, null);

			securityQuestion = preferences.getString(NAME_SECURITY_QUESTION,
					null);
			securityAnswer = preferences.getString(NAME_SECURITY_ANSWER, null);
			selectedTabIndex = preferences.getInt(
					NAME_BASE_SELECTED_TAB_INDEX, 0);

			// Unlike the other flags, this one defaults to true when the key was never written.
			checkForBackup = preferences.getBoolean(NAME_CHECK_FOR_BACKUP, true);

			enablePassword = getBoolean(NAME_ENABLE_PRIVACY);
			autoBackup = getBoolean(NAME_AUTO_BACKUP);
			nextBackupTime = getLong(NAME_NEXT_BACKUP_TIME, 0);
			weakPrivacy = getBoolean(NAME_WEAK_PRIVACY);

			context.registerReceiver(new ConnectivityUpdateReciver(), new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));

			internalInit();

			// Registered after internalInit, so preference writes made inside internalInit never
			// reach onSharedPreferenceChanged.
			preferences.registerOnSharedPreferenceChangeListener(this);
			ActivityHelper.me().setAppContext(ctx);
			finishInit = true;

			AdsManager.me().init(ctx);
			checkConnectivity();
		}
	}

	/**
	 * Resets both flags, then scans every network for a connected one whose type name is "WIFI"; a
	 * hit sets both flags. Otherwise the active network alone decides networkAvailable, e.g.
	 * mobile data connected with Wi-Fi off gives wifiActive false and networkAvailable true.
	 */
	private void checkConnectivity() {
		wifiActive = false;
		networkAvailable = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) {
			NetworkInfo[] infos = connectManager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if ("WIFI".equals(infos[i].getTypeName())
							&& infos[i].isConnected()) {
						wifiActive = true;
						networkAvailable = true;
						break;
					}
				}
			}
		}
		if (!networkAvailable) {
			NetworkInfo info = connectManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				networkAvailable = true;
			}
		}
		Utils.debug(this, "Connectivity check result: WIFI " + wifiActive
				+ ",NetWork" + networkAvailable);
	}

	public boolean isWiFiActive() {
		return wifiActive;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	/**
	 * The field is set directly, and notify is cleared around the commit so that a preference
	 * callback arriving while it is false is ignored by onSharedPreferenceChanged.
	 */
	public void setDiableQuitConfirm(boolean diableQuitConfirm) {
		this.disableQuitConfirm = diableQuitConfirm;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(NAME_DISABLE_QUIT_CONFIRM, diableQuitConfirm);
		notify = false;
		editor.commit();
		notify = true;
	}

	public Context getAppContext() {
		return context;
	}

	public void addListener(onConfigChangedListener l) {
		if (listeners == null) {
			listeners = new ArrayList<Config.onConfigChangedListener>();
		}
		listeners.add(l);
	}

	/**
	 * Throws RuntimeException until instance has been assigned; this method never creates one.
	 */
	public static Config me() {
		if (instance == null) {
			throw new RuntimeException("Config instance not set!!!");
		}
		return instance;
	}

	/**
	 * Calls listeners in the order they were added, on the caller's thread; for connectivity
	 * changes that is the thread delivering the broadcast.
	 */
	protected void notifyListener(String name, String value) {
		if (listeners != null) {
			for (onConfigChangedListener l : listeners) {
				l.onChanged(name, value);
			}
		}
	}

	/**
	 * Refreshes only enablePassword, weakPrivacy and password from the store, matching keys
	 * case-insensitively; every other cached field changes only through this class's setters or
	 * init.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		if (notify) {

			if (key.equalsIgnoreCase(NAME_ENABLE_PRIVACY)) {
				enablePassword = preferences.getBoolean(NAME_ENABLE_PRIVACY,
						false);
			}
			if (key.equalsIgnoreCase(NAME_WEAK_PRIVACY)) {
				weakPrivacy = preferences.getBoolean(NAME_WEAK_PRIVACY, false);
			}

			if (key.equalsIgnoreCase(NAME_PASSWORD)) {
				password = preferences.getString(NAME_PASSWORD, null);
			}
		}
	}

	/**
	 * Last value read by getNetworkSubtype; -1 when there was no active network.
	 */
	private int networkSubType = -1;

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isDiableQuitConfirm() {
		return disableQuitConfirm;
	}

	/**
	 * Updates the cached field and persists it with commit, which writes before returning; the
	 * other persisted setters follow the same pattern.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(NAME_INIT, initialized);
		editor.commit();
	}

	public boolean isFirstLaunchPending() {
		return firstLaunchPending;
	}

	public void setFirstLaunchPending(boolean firstLaunchPending) {
		this.firstLaunchPending = firstLaunchPending;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(NAME_FIRST_LAUNCH_PENDING, firstLaunchPending);
		editor.commit();
	}

	private boolean firstLaunchPending;

	/**
	 * Memory-only, like login, trialMode, finishOnResume and ignoreLoginCheckThisTime: each starts
	 * false on a new instance and is never written to preferences.
	 */
	private boolean homeLaunched;

	private boolean wifiActive;

	private boolean networkAvailable;

	/**
	 * Starts true so the receiver skips exactly one broadcast, the first after registration.
	 */
	private boolean ignoreFirstNetworkBroadcast = true;

	private boolean finishOnResume;

	private int selectedDtIndex;

	private int launchCount;

	private int selectedTabIndex;

	private boolean checkForBackup;

	private boolean autoBackup;

	private long nextBackupTime;

	/**
	 * Directory chosen on the first getCacheDir call and reused after that.
	 */
	private String mCacheDir;

	private boolean enablePassword;

	private boolean weakPrivacy;

	public void setHomeLaunched(boolean value) {
		homeLaunched = value;
	}

	public boolean isHomeLaunched() {
		return homeLaunched;
	}

	public void setAppFirstTimeStart(boolean flag) {
		appFirstTimeStart = flag;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(NAME_APP_FIRST_TIME_START, flag);
		editor.commit();
	}

	public boolean isAppFirstTimeStart() {
		return appFirstTimeStart;
	}

	public void setSetAppFirstTimeStartFlag(boolean setAppFirstTimeStartFlag) {
		this.setAppFirstTimeStartFlag = setAppFirstTimeStartFlag;
	}

	public boolean isSetAppFirstTimeStartFlag() {
		return setAppFirstTimeStartFlag;
	}

	public long getAdsHideLastTime() {
		return adsHideLastTime;
	}

	/**
	 * Writes straight to preferences without touching any cached field, so e.g.
	 * putBoolean(NAME_DISABLE_QUIT_CONFIRM, true) leaves isDiableQuitConfirm unchanged until the
	 * next init; only the three keys handled by onSharedPreferenceChanged are read back.
	 */
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setAdsHideLastTime(long adsHideLastTime) {
		this.adsHideLastTime = adsHideLastTime;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(NAME_ADS_LAST_HIDE_TIME, adsHideLastTime);
		editor.commit();
	}

	private boolean trialMode;

	private boolean finishInit;

	private boolean trialModePassed;

	/**
	 * True only when ActivityHelper.me().enableMzTrialMode() also returns true; the trialMode flag
	 * alone is not enough.
	 */
	public boolean isTrialMode() {
		return ActivityHelper.me().enableMzTrialMode() && trialMode;
	}

	public void setTrialMode(boolean trialMode) {
		this.trialMode = trialMode;
	}

	/**
	 * Gated by the same ActivityHelper check as isTrialMode.
	 */
	public boolean isTrialModePassed() {
		return ActivityHelper.me().enableMzTrialMode() && trialModePassed;
	}

	public void setTrialModePassed(boolean trialModePassed) {
		this.trialModePassed = trialModePassed;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * A null password makes enablePassword() return false whatever the privacy flag says.
	 */
	public void setPassword(String password) {
		this.password = password;
		putString(NAME_PASSWORD, password);
	}

	public String getSecurityQuestion() {
		return securityQuestion;
	}

	public void setSecurityQuestion(String securityQuestion) {
		this.securityQuestion = securityQuestion;
		putString(NAME_SECURITY_QUESTION, securityQuestion);
	}

	public String getSecurityAnswer() {
		return securityAnswer;
	}

	public void setSecurityAnswer(String securityAnswer) {
		this.securityAnswer = securityAnswer;
		putString(NAME_SECURITY_ANSWER, securityAnswer);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isFinishOnResume() {
		return finishOnResume;
	}

	public void setFinishOnResume(boolean finishOnResume) {
		this.finishOnResume = finishOnResume;
	}

	public int getSelectedDtIndex() {
		return selectedDtIndex;
	}

	public void setSelectedDtIndex(int selectedDtIndex) {
		this.selectedDtIndex = selectedDtIndex;
		putInt(NAME_SELECTED_DT_INDEX, selectedDtIndex);
	}

	public int getLaunchCount() {
		return launchCount;
	}

	/**
	 * Adds one to the count loaded by init and commits it, e.g. a stored 4 becomes 5 in memory and
	 * in preferences.
	 */
	public void launch() {
		launchCount++;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(NAME_LAUNCH_COUNT, launchCount);
		editor.commit();
	}

	public int getSelectedTabIndex() {
		return selectedTabIndex;
	}

	public void setSelectedTabIndex(int selectedTabIndex) {
		this.selectedTabIndex = selectedTabIndex;
		putInt(NAME_BASE_SELECTED_TAB_INDEX, selectedTabIndex);
	}

	public boolean isCheckForBackup() {
		return checkForBackup;
	}

	public void setCheckForBackup(boolean checkForBackup) {
		this.checkForBackup = checkForBackup;
		putBoolean(NAME_CHECK_FOR_BACKUP, checkForBackup);
	}

	/**
	 * True when the stored flag is set or ActivityHelper.me().forSale() returns true, so in the
	 * latter case setAutoBackup(false) does not turn it off.
	 */
	public boolean isAutoBackup() {
		return autoBackup || ActivityHelper.me().forSale();
	}

	public void setAutoBackup(boolean autoBackup) {
		this.autoBackup = autoBackup;
		putBoolean(NAME_AUTO_BACKUP, autoBackup);
	}

	public boolean isWeakPrivacy() {
		return weakPrivacy;
	}

	public void setWeakPrivacy(boolean weakPrivacy) {
		this.weakPrivacy = weakPrivacy;
		putBoolean(NAME_WEAK_PRIVACY, weakPrivacy);
	}

	/**
	 * Parses the SDK string from Build.VERSION.SDK; 0 when it isn't a number, which also makes
	 * getCacheDir skip the external cache directory.
	 */
	public int getSDKVersionNumber() {
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * Always the same file name under the photo directory, unlike getPhotoPath, so every call
	 * returns the same path.
	 */
	public String getCameraPhotoPath(Context c) {
		checkPhotoDir(c);
		return getPhotoDir(c) + "/camera";
	}

	/**
	 * Names the file by the current time in milliseconds, so two calls in the same millisecond
	 * return the same path; checkVoiceDir creates only the voice directory itself with mkdir.
	 */
	public String getVoicePath(Context c) {
		checkVoiceDir(c);
		return getVoiceDir(c) + "/" + System.currentTimeMillis();
	}

	private void checkVoiceDir(Context c) {
		File dir = new File(getVoiceDir(c));
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	private String getVoiceDir(Context c) {
		return getCacheDir(c) + "/voice";
	}

	/**
	 * Picks once and caches: the app's external cache directory when the SDK is 8 or above and
	 * external storage is mounted, otherwise an MC_Cache directory at the external storage root if
	 * mounted, otherwise the internal cache. Later changes in storage state don't move it.
	 */
	public String getCacheDir(Context c) {
		if (mCacheDir == null) {
			if (getSDKVersionNumber() >= 8
					&& Environment.getExternalStorageState().equalsIgnoreCase(
							Environment.MEDIA_MOUNTED)) {
				mCacheDir = c.getExternalCacheDir().getAbsolutePath();
			}
			if (mCacheDir == null) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(
						Environment.MEDIA_MOUNTED)) {
					File sd = Environment.getExternalStorageDirectory();
					File dir = new File(sd.getPath() + "/MC_Cache/");
					if (!dir.exists()) {
						dir.mkdir();
					}
					mCacheDir = dir.getAbsolutePath();
				} else {
					mCacheDir = c.getCacheDir().getAbsolutePath();
				}
			}
		}
		return mCacheDir;
	}

	private String getPhotoDir(Context c) {
		return getCacheDir(c) + "/photo";
	}

	private void checkPhotoDir(Context c) {
		File dir = new File(getPhotoDir(c));
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * Same millisecond naming and single-level mkdir as getVoicePath, under the photo directory.
	 */
	public String getPhotoPath(Context c) {
		checkPhotoDir(c);
		return getPhotoDir(c) + "/" + System.currentTimeMillis();
	}

	private long adsShowLastTime;

	public long getAdsShowLastTime() {
		return adsShowLastTime;
	}

	public void setAdsShowLastTime(long adsShowLastTime) {
		this.adsShowLastTime = adsShowLastTime;
		putLong(NAME_ADS_LAST_SHOW_TIME, adsShowLastTime);
	}

	/**
	 * Held weakly so this long-lived object doesn't keep the player from being garbage collected;
	 * callers must check get() for null.
	 */
	private WeakReference<MediaPlayer> mMediaPlayer;

	public WeakReference<MediaPlayer> getMediaPlayer() {
		return mMediaPlayer;
	}

	public void setMediaPlayer(WeakReference<MediaPlayer> mediaPlayer) {
		this.mMediaPlayer = mediaPlayer;
	}

	public long getNextBackupTime() {
		return nextBackupTime;
	}

	public void setNextBackupTime(long nextBackupTime) {
		this.nextBackupTime = nextBackupTime;
		putLong(NAME_NEXT_BACKUP_TIME, nextBackupTime);
	}

	/**
	 * Defaults to true when unset, unlike getBoolean(String).
	 */
	public boolean isWakeScreen() {
		return getBoolean(NAME_WAKE_SCREEN, true);
	}

	/**
	 * The value is stored as a string and parsed here; unset gives 1, and text that isn't an
	 * integer makes Integer.valueOf throw NumberFormatException.
	 */
	public int getRemindIn() {
		return Integer.valueOf(getString(NAME_REMIND_IN, "1"));
	}

	private boolean ignoreLoginCheckThisTime;

	public boolean isIgnoreLoginCheckThisTime() {
		return ignoreLoginCheckThisTime;
	}

	public void setIgnoreLoginCheckThisTime(boolean ignoreLoginCheckThisTime) {
		this.ignoreLoginCheckThisTime = ignoreLoginCheckThisTime;
	}

	/**
	 * Asks the system on every call instead of using the cached connectivity flags; -1 when there
	 * is no active network, which matches none of the TelephonyManager types tested in is2G and
	 * is3G.
	 */
	public int getNetworkSubtype() {
		ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		networkSubType = networkInfo != null ? networkInfo.getSubtype() : -1;
		return networkSubType;
	}

	/**
	 * Each comparison calls getNetworkSubtype again, so one call may query the system up to three
	 * times.
	 */
	public boolean is2G() {
		if (getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
				|| getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
				|| getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
			return true;
		}
		return false;
	}

	public boolean is3G() {
		if (getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
				|| getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA
				|| getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			return true;
		}
		return false;
	}

	/**
	 * Privacy is on only when the flag is set and a password is stored, e.g. flag true with a null
	 * password gives false.
	 */
	public boolean enablePassword() {
		return enablePassword && password != null;
	}

}
