/*
 * Shows the bookmarked files as the root list of a CommonFileBrowser. The root rows come from the
 * BookmarkDao cursor, and FMBaseConfig's bookmark flag decides whether showing the window reloads
 * them. setRefreshed clears that flag after the reload.
 */
package org.welsalor.fmbase.activity;

import android.database.Cursor;
import android.os.Bundle;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.db.BookmarkDao;

public class BookmarkFileBrowser extends CommonFileBrowser {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    protected int getEmptyContentMsg() {
        // Only the root list gets the no-bookmark message; inside a directory the parent's message
        // applies.
        if(mIsInRoot)
            return R.string.no_bookmark;
        return super.getEmptyContentMsg();
    }

    @Override
    protected int getWindowTextRes() {
        return R.string.bookmark_window;
    }

    @Override
    protected Cursor getContent() {
        return BookmarkDao.me().getAllBookmark();
    }

    @Override
    protected boolean needRefresh() {
        return FMBaseConfig.me().isRefreshBookmark();
    }

    @Override
    protected void setRefreshed() {
        FMBaseConfig.me().setRefreshBookmark(false);
    }

    @Override
    protected int getFromType() {
        return 3;
    }

    @Override
    public int getWindowType() {
        return 3;
    }

    @Override
    protected void onBookmarkRemoved() {
        // browseContent(true) reloads the bookmark cursor at the root, or the current directory
        // otherwise, so the removed entry disappears.
        browseContent(true);
    }
}
