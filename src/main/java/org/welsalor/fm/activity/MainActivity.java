// The file manager's launcher: a tab host of the left and right folder windows, history,
// bookmarks and categories, on the tab FMBaseConfig last kept. Asked for GET_CONTENT, it hands
// the request to the windows and returns the file picked in one to its caller.
package org.welsalor.fm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TabHost;

import org.welsalor.fm.R;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.activity.BookmarkFileBrowser;
import org.welsalor.fmbase.activity.CategoryFileBrowser;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.activity.HistoryFileBrowser;
import org.welsalor.fmbase.db.HistoryDao;
import org.welsalor.gdbase.activity.BaseGDTabActivity;

public class MainActivity extends BaseGDTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FMBaseConfig config = FMBaseConfig.me();
		String left = config.getLeftWindowRootDir();
		String right = config.getRightWindowRootDir();
		// Each window's Intent carries its root and the folder to open. That folder is the last
		// one visited when restoring the last state is on, otherwise the root.
		addTab("left", R.string.left_window, windowIntent(DirectoryBrowser.class).putExtra("_left_", true)
				.putExtra("_ROOT_DIR_", left)
				.putExtra("_DIR_TO_BROWSE_", config.isRestoreLastState() ? config.getLeftWindowLastDir() : left));
		addTab("right", R.string.right_window, windowIntent(DirectoryBrowser.class).putExtra("_left_", false)
				.putExtra("_ROOT_DIR_", right)
				.putExtra("_DIR_TO_BROWSE_", config.isRestoreLastState() ? config.getRightWindowLastDir() : right));
		addTab("history", R.string.history_window, windowIntent(HistoryFileBrowser.class));
		addTab("bookmark", R.string.bookmark_window, windowIntent(BookmarkFileBrowser.class));
		addTab("category", R.string.category, windowIntent(CategoryFileBrowser.class));

		// The tab is restored before the listener is set, so restoring does not write the index
		// back.
		getTabHost().setCurrentTab(config.getLastSelectedTabIndex());
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Stores the tab's position, not tabId, so the saved index depends on the order of
				// the addTab calls above.
				config.setLastSelectedTabIndex(getTabHost().getCurrentTab());
			}
		});
	}

	/**
	 * A window's Intent; in pick mode it carries the request, and the MIME type both as
	 * "_data_type_" and as its own type, which FileBrowser filters by.
	 */
	protected Intent windowIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// Only a GET_CONTENT launch puts the windows in pick mode; otherwise each window gets a
		// plain Intent.
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())) {
			intent.putExtra("_action_", Intent.ACTION_GET_CONTENT);
			intent.putExtra("_data_type_", getIntent().getType());
			intent.setType(getIntent().getType());
		}
		return intent;
	}

	@Override
	public void finishFromChild(Activity child) {
		// a window in pick mode keeps the chosen file in mGetContentData before it finishes
		Uri picked = child instanceof FileBrowser ? ((FileBrowser) child).mGetContentData : null;
		// A window that closes without a pick leaves the result as it was.
		if (picked != null) {
			setResult(RESULT_OK, new Intent().setData(picked));
		}
		super.finishFromChild(child);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing tells a real exit apart from a destroy that is not finishing. History is
		// cleared only on a real exit, and only when the setting asks for it.
		if (isFinishing() && FMBaseConfig.me().isClearHistory()) {
			HistoryDao.me().deleteAll();
		}
	}

	@Override
	protected boolean enableTabUpdate() {
		// the tab is kept in FMBaseConfig's last selected tab instead
		return false;
	}

	@Override
	public boolean isEntryPoint() {
		return true;
	}
}
