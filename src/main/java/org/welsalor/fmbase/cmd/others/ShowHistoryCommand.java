/*
 * Supplies the command that opens the history window, offered for window type 2 outside edit mode
 * with a current directory set; clear-history needs that directory to be null, so the two never
 * appear together.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class ShowHistoryCommand extends Command {
	@Override
	public int getId() {
		return CMD_SHOW_HIS;
	}

	@Override
	public int getName() {
		return R.string.history_window;
	}
	
	@Override
	public int getIcon() {
		return R.drawable.history ;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		return super.canHandleIt(provider) && (provider.getWindowType() == 2) && !provider.isEditMode() && provider.getCurrentDirectory() != null;
	}
}
