/*
 * Supplies the clear-history command's id, label and icon, and shows it only for window type 2
 * with no current directory, outside edit mode, when history holds a row.
 */
package org.welsalor.fmbase.cmd.others;

import android.database.Cursor;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.fmbase.db.HistoryDao;

public class ClearHistoryCommand extends Command {
	@Override
	public int getId() {
		return CMD_CLEAR_HIS;
	}

	@Override
	public int getName() {
		return R.string.clear_history;
	}

	@Override
	public int getIcon() {
		return R.drawable.history_clear;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		boolean result = false;
		// Only offered in the history window when it has at least one entry
		if (provider.getWindowType() == 2 && provider.getCurrentDirectory() == null && !provider.isEditMode()) {
			// A fresh cursor over every history row is opened on each check; one successful
			// moveToNext proves a row exists.
			Cursor c = HistoryDao.me().getAllHistory();
			if (c != null && c.moveToNext()) {
				result = true;
			}
			// The cursor is closed whether or not a row was found.
			if (c != null)
				c.close();
		}
		return result;
	}
}
