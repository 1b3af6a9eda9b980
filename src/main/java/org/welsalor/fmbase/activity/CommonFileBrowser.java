/*
 * Adds a root level to FileBrowser: while mCurDir is null, the window lists files read from a
 * subclass cursor instead of a directory, and once mCurDir is set the inherited directory browsing
 * takes over. Each override asks isCurrentDirectoryRoot whether to use root behaviour or defer to
 * FileBrowser. Subclasses supply the cursor, a refresh flag checked and cleared in onWindowShow,
 * the location label and an edit-origin code.
 */
package org.welsalor.fmbase.activity;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.util.FileUtil;

public abstract class CommonFileBrowser extends FileBrowser {
    /**
     * True while the cursor list is shown; it only counts when mCurDir is null.
     */
    protected boolean mIsInRoot;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mIsInRoot = true;
        setLocationText();
    }

    protected void setLocationText() {
        // Returns quietly when there is no location view.
        if(mLocation == null)
            return;
        mLocation.setVisibility(View.VISIBLE);
        mLocation.setText(getWindowTextRes());
    }

    @Override
    protected boolean isShowPath() {
        return isCurrentDirectoryRoot() || super.isShowPath();
    }

    @Override
    protected boolean isShowTime() {
        return !isCurrentDirectoryRoot() && super.isShowTime();
    }

    @Override
    protected boolean isShowSize() {
        return !isCurrentDirectoryRoot() && super.isShowSize();
    }

    @Override
    protected void gotoBrowseMode(boolean cleanClipBoard) {
        if (!isCurrentDirectoryRoot()) {
            super.gotoBrowseMode(cleanClipBoard);
        } else {
            initBrowseMode(cleanClipBoard);
            browseContent(true);
            setLocationText();
        }
    }

    @Override
    protected void browseContent(boolean refresh) {
        if (mCurDir != null) {
            mIsInRoot = false;
            super.browseContent(refresh);
        } else {
            mContent.clear();
            Cursor c = getContent();
            if (c != null) {
                FileItem fi;
                while (c.moveToNext()) {
                    File file = new File(c.getString(1));
                    Drawable fileIcon = FileUtil.getDefaultIconForFile(this, file);
                    fi = new FileItem(fileIcon, file, FileUtil.getFileTypeString(this, file));
                    mContent.add(fi);
                }
                c.close();
                mIsInRoot = true;
                if (refresh) {
                    showContent();
                }
                setLocationText();
            }
        }
    }

    @Override
    protected void updateContent(File[] files) {
        if (!isCurrentDirectoryRoot()) {
            super.updateContent(files);
        }
    }

    @Override
    protected boolean onLocationBackToRoot() {
        if (isCurrentDirectoryRoot())
            return false;
        mCurDir = null;
        browseContent(true);
        setLocationText();
        setInRoot(true);
        mLocHistory.clearAll();
        return true;
    }

    @Override
    protected void showContent() {
        super.showContent();
    }

    @Override
    protected void onWindowShow() {
        if (!isCurrentDirectoryRoot())
            super.onWindowShow();
        else {
            if(needRefresh()) {
                browseContent(true);
                setInRoot(true);
                setRefreshed();
            }
        }
    }

    /**
     * Rows must hold a file path in column 1; null yields an empty root list.
     */
    protected abstract Cursor getContent();

    protected abstract boolean needRefresh();

    protected abstract void setRefreshed();

    protected abstract int getWindowTextRes();

    /**
     * Stored as mEditRequestFrom when editing starts at the root.
     */
    protected abstract int getFromType();

    @Override
    public boolean isCurrentDirectoryEmpty() {
        return isCurrentDirectoryRoot() ? mContent.size() == 0 : super.isCurrentDirectoryEmpty();
    }

    @Override
    public void doCommand(int cmd) {
        // CMD_EDIT at the root enters edit mode tagged with getFromType so the edit knows its
        // origin.
        if (cmd == Command.CMD_EDIT && isCurrentDirectoryRoot()) {
            mEditRequestFrom = getFromType();
            gotoEditMode();
        } else {
            super.doCommand(cmd);
        }
    }

    @Override
    protected void gotoEditMode() {
        super.gotoEditMode();
        if (isCurrentDirectoryRoot()) {
            setLocationText();
        }
    }

    protected boolean isCurrentDirectoryRoot() {
        // A set mCurDir always means not root, whatever mIsInRoot holds.
        return mCurDir != null ? false : mIsInRoot;
    }

    public void setInRoot(boolean isInRoot) {
        mIsInRoot = isInRoot;
    }
}
