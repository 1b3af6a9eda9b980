// The launcher's left or right folder window (extra "_left_", default left): a FileBrowser that
// keeps that window's settings in FMBaseConfig: root, last folder, sort order, forced update, and
// a root set anew (context menu or settings), which takes the window there.
package org.welsalor.fm.activity;

import android.view.MenuItem;

import java.io.File;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.activity.FileBrowser;

public class DirectoryBrowser extends FileBrowser {
	protected boolean mLeft;

	@Override
	protected void beforeInitData() {
		super.beforeInitData();
		// Defaults to true, so an Intent without the extra opens the left window.
		mLeft = getIntent().getBooleanExtra("_left_", true);
		FMBaseConfig config = FMBaseConfig.me();
		mSortBy = mLeft ? config.getLeftWindowSortBy() : config.getRightWindowSortBy();
		mAscending = mLeft ? config.getLeftWindowSortFlag() : config.getRightWindowSortFlag();
		// a root set since the launcher made this window's Intent replaces the one it carries
		mRootDir = getIntent().getStringExtra("_ROOT_DIR_");
		String root = takeNewRoot();
		if (root != null) {
			// Both extras are replaced, so the window starts at the new root rather than at the
			// last folder the launcher put in.
			getIntent().putExtra("_ROOT_DIR_", root).putExtra("_DIR_TO_BROWSE_", root);
		}
	}

	@Override
	protected void onSortInfoChanged() {
		super.onSortInfoChanged();
		if (mLeft) {
			FMBaseConfig.me().setLeftWindowSortBy(mSortBy);
			FMBaseConfig.me().setLeftWindowSortFlag(mAscending);
		} else {
			FMBaseConfig.me().setRightWindowSortBy(mSortBy);
			FMBaseConfig.me().setRightWindowSortFlag(mAscending);
		}
	}

	@Override
	protected void setForceUpdateContent(boolean force) {
		if (mLeft) {
			FMBaseConfig.me().setForceUpdateLeftContent(force);
		} else {
			FMBaseConfig.me().setForceUpdateRightContent(force);
		}
	}

	@Override
	protected boolean isForceUpdateContent() {
		return mLeft ? FMBaseConfig.me().isForceUpdateLeftContent() : FMBaseConfig.me().isForceUpdateRightContent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept per window so that MainActivity can reopen it there when restoring the last state
		// is on.
		if (mCurDir != null) {
			if (mLeft) {
				FMBaseConfig.me().setLeftWindowLastDir(mCurDir.getAbsolutePath());
			} else {
				FMBaseConfig.me().setRightWindowLastDir(mCurDir.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onWindowShow() {
		// When the root was set anew, the window goes there and the base class's show handling is
		// skipped.
		if (!followRoot()) {
			super.onWindowShow();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = super.onContextItemSelected(item);
		// "set as left/right window root" on this window takes it there at once
		followRoot();
		return result;
	}

	/**
	 * Goes to the window's root when it was set anew; true if it did.
	 */
	protected boolean followRoot() {
		String root = takeNewRoot();
		if (root == null) {
			return false;
		}
		mRootDir = root;
		gotoRoot();
		return true;
	}

	/**
	 * The window's root when it was set anew (the news is taken), else null.
	 */
	protected String takeNewRoot() {
		FMBaseConfig config = FMBaseConfig.me();
		String root = mLeft ? config.getLeftWindowRootDir() : config.getRightWindowRootDir();
		boolean newRoot = mLeft ? config.isNewLeftRootSet() : config.isNewRightRootSet();
		// Calls equals on the root from FMBaseConfig, so that root is expected to be non-null.
		// Returns null only when no new-root flag is set and the root matches mRootDir.
		if (!newRoot && root.equals(mRootDir)) {
			return null;
		}
		// Clears the flag so the news is taken once. A root that differs from mRootDir is still
		// returned on every call until followRoot stores it.
		if (mLeft) {
			config.setNewLeftRootSet(false);
		} else {
			config.setNewRightRootSet(false);
		}
		return root;
	}

	@Override
	protected boolean onLocationBackToRoot() {
		// Back from a folder outside the root (its history ends above the root) goes to the root.
		if (isCurrentDirectoryRoot()) {
			// Already at the root: false leaves Back to the base class.
			return false;
		}
		gotoRoot();
		return true;
	}

	protected void gotoRoot() {
		// Starts the window over at its root: the history is emptied, the root-pushed mark is
		// reset and the browse is forced.
		mLocHistory.clearAll();
		mRootLocationPushed = false;
		mForceBrowseDirContent = true;
		browseDirContent(getRootDir(), true, true);
	}
}
