/*
 * Supplies the command that opens the bookmark window, offered for window type 3 outside edit
 * mode, only while a current directory is set and the base check passes.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class ShowBookmarkCommand extends Command {
	@Override
	public int getId() {
		return CMD_SHOW_BM;
	}

	@Override
	public int getName() {
		return R.string.bookmark_window;
	}

	@Override
	public int getIcon() {
		return R.drawable.bookmark1;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		return super.canHandleIt(provider) && (provider.getWindowType() == 3) && !provider.isEditMode() && provider.getCurrentDirectory() != null;
	}
}
