/*
 * Lists the file history as the root of a CommonFileBrowser, reading rows from HistoryDao. The
 * root reloads when FMBaseConfig's history flag is set, and that flag is cleared afterwards. It
 * also adds a clear-history command that, once confirmed, empties the table and reloads the root
 * list.
 */
package org.welsalor.fmbase.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.db.HistoryDao;

public class HistoryFileBrowser extends CommonFileBrowser {

    protected int getWindowTextRes() {
        return R.string.history_window;
    }

    protected int getEmptyContentMsg() {
        // The no-history message applies only at the root list.
        if(mIsInRoot)
            return R.string.no_history;
        return super.getEmptyContentMsg();
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected Cursor getContent() {
        return HistoryDao.me().getAllHistory();
    }

    @Override
    protected boolean needRefresh() {
        return FMBaseConfig.me().isRefreshHistory();
    }
    
    @Override
    protected void setRefreshed() {
        FMBaseConfig.me().setRefreshHistory(false);
    }

    @Override
    protected int getFromType() {
        return 2;
    }

    @Override
    public int getWindowType() {
        return 2;
    }

    @Override
    public void doCommand(int cmd) {
        // CMD_CLEAR_HIS asks before deleting all history, then reloads; the command still goes to
        // the parent afterwards.
        if(cmd == Command.CMD_CLEAR_HIS) {
            showYesNoDialog(getString(R.string.clear_his_tips), new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Runs only on confirmation; refreshContent then rebuilds the now empty list.
                    HistoryDao.me().deleteAll();
                    refreshContent();
                }});
        }
        super.doCommand(cmd);
    }

    @Override
    protected void refreshContent() {
        if (!isCurrentDirectoryRoot())
            super.refreshContent();
        else
            browseContent(true);
    }
}
