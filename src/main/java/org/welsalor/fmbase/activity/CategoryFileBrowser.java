/*
 * Presents file categories in a grid and, once one is picked, lists that category's files in the
 * shared file list under MODE_CATEGORY. The two views swap through browseContent, which rebuilds
 * the grid and registers its context menu, and showCategory, which fills the list and unregisters
 * that menu. mCommandParam.isCategoryListVisible tells which view is up. Custom categories are
 * stored through CategoryDao and mirrored into mCategoryAdapter, so the grid changes without a
 * reload. One dialog both adds and edits them, depending on mCurrentCategoryId, and sort settings
 * and the category-update flag live in FMBaseConfig.
 */
package org.welsalor.fmbase.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.welsalor.base.AdsManager;
import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.adapter.FileCategoryAdapter;
import org.welsalor.fmbase.category.AddFileCategory;
import org.welsalor.fmbase.category.CustomFileCategory;
import org.welsalor.fmbase.category.FileCategory;
import org.welsalor.fmbase.db.CategoryDao;

/**
 * Browser whose root is a grid of file categories; picking one lists its files in MODE_CATEGORY,
 * and the last entry may be an AddFileCategory that opens the new-category dialog.
 */
public class CategoryFileBrowser extends CommonFileBrowser implements AdapterView.OnItemClickListener {
    /**
     * Created once in beforeInitData and reused by every grid rebuild; browseContent only calls
     * forceUpdate on it when FMBaseConfig reports a change.
     */
    protected FileCategoryAdapter mCategoryAdapter;
    protected GridView mCategoryGrid;
    /**
     * The category whose files showCategory lists; set in onItemClick and reused by refreshContent
     * and onCancelEdit to rebuild the same list.
     */
    protected FileCategory mCurrentCategory;
    /**
     * Id of the custom category the dialog edits. Any value not above 0 makes OK insert a new
     * category. It is set by the long-press menu and reset to -1 by the add tile.
     */
    protected long mCurrentCategoryId = -1;
    protected static final int MENU_REFRESH = 0;
    protected static final int MENU_NEW = 1;
    /**
     * Handled in onContextItemSelected; any other menu id goes to the parent's handler.
     */
    protected static final int MENU_EDIT = 100;
    protected static final int MENU_DEL = 101;
    /**
     * A single dialog id for both creating and editing; onPrepareDialog fills or clears its fields
     * on each showing.
     */
    protected static final int DIALOG_NEW_CATEGORY = 100;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The grid counts as visible from the start, so the first long-press builds the category
        // menu rather than the file menu.
        mCommandParam.isCategoryListVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.me().handleAds(this);
    }

    @Override
    protected void onSortInfoChanged() {
        super.onSortInfoChanged();
        FMBaseConfig.me().setCategoryWindowSortBy(mSortBy);
        FMBaseConfig.me().setCategoryWindowSortFlag(mAscending);
    }

    @Override
    protected void beforeInitData() {
        super.beforeInitData();
        mCategoryAdapter = new FileCategoryAdapter(this);
        // Reads back what onSortInfoChanged stored, so the category sort survives a new creation.
        mSortBy = FMBaseConfig.me().getCategoryWindowSortBy();
        mAscending = FMBaseConfig.me().isCategoryWindowSortFlag();
    }

    @Override
    protected void setupView() {
        initGridView();
    }

    protected void initGridView() {
        // setContentView replaces the whole view tree, so the grid lookup, background and
        // context-menu registration are redone on every call, including each return from a
        // category list.
        setContentView(R.layout.file_category_grid);
        getWindow().getDecorView().setBackgroundColor(
                FMBaseConfig.me().getBackgroundColor());
        mCategoryGrid = (GridView) findViewById(R.id.categoryGrid);
        registerForContextMenu(mCategoryGrid);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!mCommandParam.isCategoryListVisible) {
            super.onCreateContextMenu(menu, v, menuInfo);
        } else {
            AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // custom categories come after the built-in ones
            if (mInfo.position >= 6) {
                final FileCategory category = (FileCategory) mCategoryAdapter.getItem(mInfo.position);
                if (!(category instanceof AddFileCategory)) {
                    menu.add(0, MENU_EDIT, 0, R.string.menu_edit);
                    menu.add(0, MENU_DEL, 0, R.string.menu_delete);
                    CustomFileCategory c = (CustomFileCategory) category;
                    mCurrentCategoryId = c.getId();
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case MENU_EDIT:
                Bundle args = new Bundle();
                // Edit loads the stored name (column 0) and extensions (column 1) into a Bundle
                // that onPrepareDialog copies into the fields; when no row is found the Bundle
                // stays empty.
                Cursor c = CategoryDao.me().getById(mCurrentCategoryId);
                if (c != null && c.moveToNext()) {
                    args.putString("_name_", c.getString(0));
                    args.putString("_ext_", c.getString(1));
                }
                // The cursor is closed whether or not a row was read.
                if (c != null)
                    c.close();
                showDialog(DIALOG_NEW_CATEGORY, args);
                break;
            case MENU_DEL:
                // Removes the row from the database first, then from the adapter, so the grid
                // updates without a requery.
                CategoryDao.me().delete(mCurrentCategoryId);
                mCategoryAdapter.deleteCustomeCategory(mCurrentCategoryId);
                break;
            default:
                ret = super.onContextItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected int getWindowTextRes() {
        return R.string.category;
    }

    @Override
    protected Cursor getContent() {
        // The grid is filled from mCategoryAdapter, not a cursor; the browseContent override below
        // never asks for one.
        return null;
    }

    @Override
    protected boolean needRefresh() {
        return FMBaseConfig.me().isUpdateCategory();
    }

    @Override
    protected void browseContent(boolean refresh) {
        mCommandParam.isCategoryListVisible = true;
        Log.d("CCC", "Browse true");
        initGridView();
        mCategoryGrid.setOnItemClickListener(this);
        if(needRefresh())
            mCategoryAdapter.forceUpdate();
        mCategoryGrid.setAdapter(mCategoryAdapter);
        updateCommandBar();
    }

    @Override
    protected void setRefreshed() {
        FMBaseConfig.me().setUpdateCategory(false);
    }

    @Override
    protected int getFromType() {
        return 4;
    }

    /**
     * The add tile opens the dialog with the id reset to -1, so OK inserts. Any other tile
     * switches to its file list. mIsInRoot goes false before showCategory because
     * CommonFileBrowser.updateContent ignores files while the root is current.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileCategory category = (FileCategory) mCategoryAdapter.getItem(position);
        if (category instanceof AddFileCategory) {
            mCurrentCategoryId = -1;
            showDialog(DIALOG_NEW_CATEGORY);
        } else {
            mCurrentCategory = category;
            mCommandParam.isCategoryListVisible = false;
            mIsInRoot = false;
            showCategory();
            updateCommandBar();
        }
    }

    @Override
    protected void onCancelEdit() {
        // MODE_CATEGORY is the category file list; cancelling an edit started there returns to that
        // list instead of the parent's directory view.
        if (mModeBeforeEdit == MODE_CATEGORY) {
            showCategory();
            // Resets the edit bookkeeping (origin, saved mode, clipboard) here, since
            // super.onCancelEdit is not called on this path.
            mEditRequestFrom = -1;
            mModeBeforeEdit = mCurMode;
            mFileClipBoard.clear();
        } else
            super.onCancelEdit();
    }

    protected void showCategory() {
        // The grid's context menu is dropped while the list is shown; initGridView registers it
        // again when the grid is rebuilt.
        unregisterForContextMenu(mCategoryGrid);
        mCommandParam.isCategoryListVisible = false;
        mCurMode = MODE_CATEGORY;
        ArrayList<File> content = mCurrentCategory.getContent();
        // Copies the category's files into an array sized by getCount, the form updateContent
        // takes; e.g. a category of 3 files gives a 3-slot array filled in list order.
        File files[] = new File[mCurrentCategory.getCount()];
        int i = 0;
        for (File file : content) {
            files[i++] = file;
        }
        updateContent(files);
        initListView();
        showContent();
        // Hides the location bar, which would otherwise show the label set by setLocationText.
        mLocation.setVisibility(View.GONE);
    }

    @Override
    public int getWindowType() {
        return 4;
    }

    @Override
    protected boolean isShowPath() {
        return true;
    }

    @Override
    protected boolean isShowSize() {
        return false;
    }

    @Override
    protected boolean isShowTime() {
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == DIALOG_NEW_CATEGORY) {
            EditText nameView = (EditText) dialog.findViewById(R.id.name);
            EditText extView = (EditText) dialog.findViewById(R.id.file_ext);
            if (args != null) {
                nameView.setText(args.getString("_name_"));
                extView.setText(args.getString("_ext_"));
            } else {
                nameView.setText("");
                extView.setText("");
            }
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog result;
        if (id == DIALOG_NEW_CATEGORY) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.category_edit, null);
            MyAlertDialog alertDialog = new MyAlertDialog.MyBuilder(this).setTitle(R.string.new_category)
                    .setView(view)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Dialog dlg = (Dialog) dialog;
                            EditText nameView = (EditText) dlg.findViewById(R.id.name);
                            EditText extView = (EditText) dlg.findViewById(R.id.file_ext);
                            // An empty name or extension only shows a toast and returns, so
                            // nothing is saved.
                            if (nameView.getText() == null || nameView.getText().toString().length() == 0) {
                                Toast.makeText(CategoryFileBrowser.this, R.string.require_category_name, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (extView.getText() == null || extView.getText().toString().length() == 0) {
                                Toast.makeText(CategoryFileBrowser.this, R.string.require_category_ext, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String name = nameView.getText().toString();
                            String ext = extView.getText().toString();
                            // The extension is normalised before saving: for example ".MP3" loses
                            // its dot and becomes "mp3".
                            if (ext.startsWith(".")) {
                                ext = ext.substring(1);
                            }
                            ext = ext.toLowerCase();
                            // An id above 0 means the dialog came from Edit; otherwise a new row
                            // is inserted and its returned id is given to the adapter.
                            if (mCurrentCategoryId > 0) {
                                CategoryDao.me().update(mCurrentCategoryId, name, ext);
                                mCategoryAdapter.updateCustomCategory(mCurrentCategoryId, name, ext);
                            } else {
                                long newId = CategoryDao.me().add(name, ext);
                                mCategoryAdapter.addCustomCategory(newId, name, ext);
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            result = alertDialog;
            // Asks for the soft keyboard to be visible when the dialog opens, so typing can start
            // at once.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            result = super.onCreateDialog(id, args);
        }
        return result;
    }

    @Override
    protected void refreshContent() {
        // Stays on the category list when it is shown or an edit was started from it; otherwise
        // the parent's refresh applies.
        if (mCurMode == MODE_CATEGORY || mModeBeforeEdit == MODE_CATEGORY)
            showCategory();
        else
            super.refreshContent();
    }

    @Override
    protected void onWindowShow() {
        super.onWindowShow();
    }
}
