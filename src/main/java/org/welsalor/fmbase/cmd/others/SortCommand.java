/*
 * Supplies the sort command, shown when the base check passes, the category list is hidden, the
 * current directory has entries, neither edit nor search mode is on, and the window type is
 * neither 2 nor 3.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class SortCommand extends Command {
	@Override
	public int getId() {
		return CMD_SORT;
	}

	@Override
	public int getName() {
		return R.string.sort;
	}

	@Override
	public int getIcon() {
		return R.drawable.sort;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		return super.canHandleIt(provider) && !provider.getParam().isCategoryListVisible && !provider.isCurrentDirectoryEmpty() && !provider.isEditMode() && !provider.isSearchMode()
				&& provider.getWindowType() != 2 && provider.getWindowType() != 3;
	}
}
