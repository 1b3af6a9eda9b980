/*
 * Holds the file manager's settings in memory and mirrors them to SharedPreferences. born()
 * creates the single instance and me() returns it. internalInit fills every field from stored keys
 * with defaults, and the persisting setters write one key back with commit.
 * onSharedPreferenceChanged refreshes fields when a stored key changes; some setters lower the
 * inherited notify flag around their own commit so the listener skips that write. Flags such as
 * newLeftRootSet, forceUpdateLeftContent, refreshHistory and updateCategory are raised here and
 * have public setters so callers can read and reset them.
 */
package org.welsalor.fmbase;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Environment;

import org.welsalor.base.Config;
import org.welsalor.fmbase.util.Log;
import org.welsalor.fmbase.util.ThumbnailService;

public class FMBaseConfig extends Config {
	public static final String TAG = "Config";
	/**
	 * The single instance. It stays null until born() runs, so me() returns null before then.
	 */
	protected static FMBaseConfig instanceMySelf;
	/**
	 * Root directory of each pane. When no key is stored it defaults to the external storage
	 * directory path, both in internalInit and in the change listener.
	 */
	protected String leftWindowRootDir;
	protected String rightWindowRootDir;
	/**
	 * Last visited directory per pane. When nothing is stored it starts equal to that pane's root
	 * directory.
	 */
	protected String leftWindowLastDir;
	protected String rightWindowLastDir;
	protected boolean restoreLastState;
	protected int historyMaxCount;
	protected boolean refreshHistory;
	protected boolean refreshBookmark;
	protected boolean showHiddenFiles;
	protected int lastSelectedTabIndex;

	/**
	 * Raised by setLeftWindowRootDir and setRightWindowRootDir after a new root is stored. It
	 * stays true until a caller clears it with the matching setter.
	 */
	protected boolean newLeftRootSet;
	protected boolean newRightRootSet;
	/**
	 * Sort key per window, persisted as an int and 0 when nothing is stored. It is stored and
	 * returned as-is, with no range check here.
	 */
	protected int leftWindowSortBy;
	protected int rightWindowSortBy;
	protected int categoryWindowSortBy;
	/**
	 * Sort direction per window, persisted and true when nothing is stored.
	 */
	protected boolean leftWindowSortFlag;
	protected boolean rightWindowSortFlag;
	protected boolean categoryWindowSortFlag;

	/**
	 * Held in memory only and never persisted. The listener sets both to true when the
	 * hidden-files setting changes, so each pane can reload its listing.
	 */
	protected boolean forceUpdateLeftContent;
	protected boolean forceUpdateRightContent;
	protected boolean updateCategory;
	protected boolean showThumbnail;
	protected boolean clearHistory;
	/**
	 * Theme switch read by getBackgroundColor, getTextColor and getFolderDrawable.
	 */
	protected boolean useDefaultTheme;
	/**
	 * firstLaunchPending is persisted, while homeLaunched lives in memory only.
	 */
	protected boolean firstLaunchPending;
	protected boolean homeLaunched;

	public int getLastSelectedTabIndex() {
		return lastSelectedTabIndex;
	}

	/**
	 * notify is false during the commit, so onSharedPreferenceChanged returns early for this
	 * write; it is set back to true afterwards.
	 */
	public void setLastSelectedTabIndex(int lastSelectedTabIndex) {
		this.lastSelectedTabIndex = lastSelectedTabIndex;
		notify = false;
		Editor editor = preferences.edit();
		editor.putInt("setting_last_selected_tab", lastSelectedTabIndex);
		editor.commit();
		notify = true;
	}

	protected FMBaseConfig() {
	}

	/**
	 * Returns defaultValue when no SharedPreferences object is given, so a read before preferences
	 * exist yields the default instead of throwing.
	 */
	protected int getValueInt(SharedPreferences preferences, String name, int defaultValue) {
		if (preferences != null) {
			return preferences.getInt(name, defaultValue);
		} else {
			return defaultValue;
		}
	}

	protected boolean getValueBoolean(SharedPreferences preferences, String name, boolean defaultValue) {
		if (preferences != null) {
			return preferences.getBoolean(name, defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Also stores the object in the inherited static instance field, so base-class code sees the
	 * same object. Calling it again replaces both references.
	 */
	public static void born() {
		instanceMySelf = new FMBaseConfig();
		instance = instanceMySelf;
	}

	public static FMBaseConfig me() {
		return instanceMySelf;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (!notify) {
			return;
		}
		// Each key is tested with its own if, not else-if, and compared case-insensitively. A key
		// that matches none of them still reaches the superclass call at the end.
		if (key.equalsIgnoreCase("setting_left_window_root_dir")) {
			String defaultValue = Environment.getExternalStorageDirectory().getAbsolutePath();
			leftWindowRootDir = preferences.getString("setting_left_window_root_dir", defaultValue);
		}

		if (key.equalsIgnoreCase("setting_right_window_root_dir")) {
			String defaultValue = Environment.getExternalStorageDirectory().getAbsolutePath();
			rightWindowRootDir = preferences.getString("setting_right_window_root_dir", defaultValue);
		}

		if (key.equalsIgnoreCase("setting_restore_last_state")) {
			boolean value = this.getValueBoolean(preferences, key, false);
			setRestoreLastState(value);
		}

		if (key.equalsIgnoreCase("setting_show_hidden_files")) {
			boolean value = this.getValueBoolean(preferences, key, false);
			setShowHiddenFiles(value);
			// Hidden files change what both panes list, so both force-update flags are raised.
			setForceUpdateLeftContent(true);
			setForceUpdateRightContent(true);
		}

		if (key.equalsIgnoreCase("setting_show_thumbnail")) {
			// Defaults to true here when the key is absent. The thumbnail service is initialized
			// only when the setting is turned on; turning it off does not touch the service.
			showThumbnail = this.getValueBoolean(preferences, key, true);
			if (showThumbnail) {
				ThumbnailService.initialize(context);
			}
		}

		if (key.equalsIgnoreCase("setting_history_max_count")) {
			// Read directly with a default of 50 rather than through getValueInt.
			int value = preferences.getInt("setting_history_max_count", 50);
			setHistoryMaxCount(value);
		}

		if (key.equalsIgnoreCase("setting_clear_history")) {
			boolean clear = getValueBoolean(preferences, key, false);
			setClearHistory(clear);
		}

		if (key.equalsIgnoreCase("setting_use_default_theme")) {
			boolean value = getValueBoolean(preferences, key, false);
			setUseDefaultTheme(value);
		}

		// Every key is passed on to Config, including keys handled above, so base-class settings
		// are also updated.
		super.onSharedPreferenceChanged(preferences, key);
	}

	@Override
	public boolean isFirstLaunchPending() {
		return firstLaunchPending;
	}

	@Override
	public void setFirstLaunchPending(boolean firstLaunchPending) {
		this.firstLaunchPending = firstLaunchPending;
		// notify stays on here. This key matches none of the cases in onSharedPreferenceChanged,
		// so the listener only forwards it to Config.
		Editor editor = preferences.edit();
		editor.putBoolean("setting_first_launch_pending", firstLaunchPending);
		editor.commit();
	}

	@Override
	public void setHomeLaunched(boolean flag) {
		homeLaunched = flag;
	}

	public int getBackgroundColor() {
		// When useDefaultTheme is true the background is black and the text white; when it is
		// false both are swapped.
		return useDefaultTheme ? Color.BLACK : Color.WHITE;
	}

	public int getTextColor() {
		return useDefaultTheme ? Color.WHITE : Color.BLACK;
	}

	public int getFolderDrawable() {
		return useDefaultTheme ? R.drawable.icon_folder_folder : R.drawable.icon_folder;
	}

	@Override
	public boolean isHomeLaunched() {
		return homeLaunched;
	}

	public String getRightWindowRootDir() {
		return rightWindowRootDir;
	}

	public void setRightWindowRootDir(String rightWindowRootDir) {
		// The field is updated before the storage manager is told about the new root, so the value
		// is already in place at that point. The newRightRootSet flag is raised last.
		this.rightWindowRootDir = rightWindowRootDir;
		notify = false;
		Editor editor = preferences.edit();
		editor.putString("setting_right_window_root_dir", rightWindowRootDir);
		editor.commit();
		notify = true;
		StorageManager.me(context).onRootDirChanged();
		newRightRootSet = true;
	}

	public String getLeftWindowRootDir() {
		return leftWindowRootDir;
	}

	public void setLeftWindowRootDir(String leftWindowRootDir) {
		this.leftWindowRootDir = leftWindowRootDir;
		notify = false;
		Editor editor = preferences.edit();
		editor.putString("setting_left_window_root_dir", leftWindowRootDir);
		editor.commit();
		notify = true;
		StorageManager.me(context).onRootDirChanged();
		newLeftRootSet = true;
	}

	public String getRightWindowLastDir() {
		return rightWindowLastDir;
	}

	public void setRightWindowLastDir(String rightWindowLastDir) {
		// Unlike the root setters, this leaves notify on. The last-dir keys are not matched in
		// onSharedPreferenceChanged, so the write is only forwarded to Config.
		Log.d(TAG, "set right window last dir:" + rightWindowLastDir);
		this.rightWindowLastDir = rightWindowLastDir;
		Editor editor = preferences.edit();
		editor.putString("setting_right_window_last_dir", rightWindowLastDir);
		editor.commit();
	}

	public String getLeftWindowLastDir() {
		return leftWindowLastDir;
	}

	public void setLeftWindowLastDir(String leftWindowLastDir) {
		Log.d(TAG, "set left window last dir:" + leftWindowLastDir);
		this.leftWindowLastDir = leftWindowLastDir;
		Editor editor = preferences.edit();
		editor.putString("setting_left_window_last_dir", leftWindowLastDir);
		editor.commit();
	}

	public boolean isRestoreLastState() {
		return restoreLastState;
	}

	/**
	 * Updates memory only; the stored value reaches this field through onSharedPreferenceChanged.
	 */
	public void setRestoreLastState(boolean restoreLastState) {
		this.restoreLastState = restoreLastState;
	}

	public int getHistoryMaxCount() {
		return historyMaxCount;
	}

	public void setHistoryMaxCount(int historyMaxCount) {
		this.historyMaxCount = historyMaxCount;
	}

	public boolean isRefreshHistory() {
		return refreshHistory;
	}

	public void setRefreshHistory(boolean refreshHistory) {
		this.refreshHistory = refreshHistory;
	}

	public boolean isRefreshBookmark() {
		return refreshBookmark;
	}

	public void setRefreshBookmark(boolean refreshBookmark) {
		this.refreshBookmark = refreshBookmark;
	}

	public void setShowHiddenFiles(boolean showHiddenFiles) {
		this.showHiddenFiles = showHiddenFiles;
	}

	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}

	public boolean isNewLeftRootSet() {
		return newLeftRootSet;
	}

	public void setNewLeftRootSet(boolean newLeftRootSet) {
		this.newLeftRootSet = newLeftRootSet;
	}

	public boolean isNewRightRootSet() {
		return newRightRootSet;
	}

	public void setNewRightRootSet(boolean newRightRootSet) {
		this.newRightRootSet = newRightRootSet;
	}

	public int getLeftWindowSortBy() {
		return leftWindowSortBy;
	}

	/**
	 * Persists at once with commit. Sort keys are not matched by the listener, so a change only
	 * goes on to Config.
	 */
	public void setLeftWindowSortBy(int leftWindowSortBy) {
		this.leftWindowSortBy = leftWindowSortBy;
		Editor editor = preferences.edit();
		editor.putInt("setting_left_window_sort_by", leftWindowSortBy);
		editor.commit();
	}

	public int getRightWindowSortBy() {
		return rightWindowSortBy;
	}

	public void setRightWindowSortBy(int rightWindowSortBy) {
		this.rightWindowSortBy = rightWindowSortBy;
		Editor editor = preferences.edit();
		editor.putInt("setting_right_window_sort_by", rightWindowSortBy);
		editor.commit();
	}

	public boolean getLeftWindowSortFlag() {
		return leftWindowSortFlag;
	}

	public void setLeftWindowSortFlag(boolean leftWindowSortFlag) {
		this.leftWindowSortFlag = leftWindowSortFlag;
		Editor editor = preferences.edit();
		editor.putBoolean("setting_left_window_sort_flag", leftWindowSortFlag);
		editor.commit();
	}

	public boolean getRightWindowSortFlag() {
		return rightWindowSortFlag;
	}

	public void setRightWindowSortFlag(boolean rightWindowSortFlag) {
		this.rightWindowSortFlag = rightWindowSortFlag;
		Editor editor = preferences.edit();
		editor.putBoolean("setting_right_window_sort_flag", rightWindowSortFlag);
		editor.commit();
	}

	public int getCategoryWindowSortBy() {
		return categoryWindowSortBy;
	}

	public void setCategoryWindowSortBy(int categoryWindowSortBy) {
		this.categoryWindowSortBy = categoryWindowSortBy;
		Editor editor = preferences.edit();
		editor.putInt("setting_category_window_sort_by", categoryWindowSortBy);
		editor.commit();
	}

	public boolean isCategoryWindowSortFlag() {
		return categoryWindowSortFlag;
	}

	public void setCategoryWindowSortFlag(boolean categoryWindowSortFlag) {
		this.categoryWindowSortFlag = categoryWindowSortFlag;
		Editor editor = preferences.edit();
		editor.putBoolean("setting_category_window_sort_flag", categoryWindowSortFlag);
		editor.commit();
	}

	public boolean isForceUpdateLeftContent() {
		return forceUpdateLeftContent;
	}

	public void setForceUpdateLeftContent(boolean forceUpdateLeftContent) {
		this.forceUpdateLeftContent = forceUpdateLeftContent;
	}

	public boolean isForceUpdateRightContent() {
		return forceUpdateRightContent;
	}

	public void setForceUpdateRightContent(boolean forceUpdateRightContent) {
		this.forceUpdateRightContent = forceUpdateRightContent;
	}

	/**
	 * Raises the bookmark, history and category refresh flags together.
	 */
	public void setModifiedFlag(boolean bookmarkChanged) {
		setRefreshBookmark(true);
		setRefreshHistory(true);
		setUpdateCategory(true);
	}

	public boolean isUpdateCategory() {
		return updateCategory;
	}

	public void setUpdateCategory(boolean updateCategory) {
		this.updateCategory = updateCategory;
	}

	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}

	public boolean isClearHistory() {
		return clearHistory;
	}

	public boolean isShowThumbnail() {
		return showThumbnail;
	}

	public void setShowThumbnail(boolean showThumbnail) {
		this.showThumbnail = showThumbnail;
	}

	public boolean isUseDefaultTheme() {
		return useDefaultTheme;
	}

	public void setUseDefaultTheme(boolean useDefaultTheme) {
		this.useDefaultTheme = useDefaultTheme;
	}

	@Override
	protected void internalInit() {
		// The external storage path is the root default for both panes.
		String defaultValue = Environment.getExternalStorageDirectory().getAbsolutePath();
		firstLaunchPending = getValueBoolean(preferences, "setting_first_launch_pending", false);
		leftWindowRootDir = preferences.getString("setting_left_window_root_dir", defaultValue);
		rightWindowRootDir = preferences.getString("setting_right_window_root_dir", defaultValue);
		// The last dirs are read after the roots, so a missing last-dir key falls back to the root
		// just loaded. Reading them first would leave null as the fallback.
		leftWindowLastDir = preferences.getString("setting_left_window_last_dir", leftWindowRootDir);
		rightWindowLastDir = preferences.getString("setting_right_window_last_dir", rightWindowRootDir);
		restoreLastState = getValueBoolean(preferences, "setting_restore_last_state", false);
		showHiddenFiles = getValueBoolean(preferences, "setting_show_hidden_files", false);
		historyMaxCount = getValueInt(preferences, "setting_history_max_count", 50);
		lastSelectedTabIndex = getValueInt(preferences, "setting_last_selected_tab", 0);
		leftWindowSortBy = getValueInt(preferences, "setting_left_window_sort_by", 0);
		rightWindowSortBy = getValueInt(preferences, "setting_right_window_sort_by", 0);
		categoryWindowSortBy = getValueInt(preferences, "setting_category_window_sort_by", 0);
		// Sort flags default to true, while the sort-by values above default to 0.
		leftWindowSortFlag = getValueBoolean(preferences, "setting_left_window_sort_flag", true);
		rightWindowSortFlag = getValueBoolean(preferences, "setting_right_window_sort_flag", true);
		categoryWindowSortFlag = getValueBoolean(preferences, "setting_category_window_sort_flag", true);
		showThumbnail = getValueBoolean(preferences, "setting_show_thumbnail", false);
		useDefaultTheme = getValueBoolean(preferences, "setting_use_default_theme", false);
		setClearHistory(getValueBoolean(preferences, "setting_clear_history", false));
	}
}
