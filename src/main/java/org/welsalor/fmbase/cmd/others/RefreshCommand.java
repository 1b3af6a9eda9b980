/*
 * Supplies the refresh command, shown for window type 4 when the base check passes, the view is in
 * neither edit nor search mode, the category list is hidden and the current directory has entries.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class RefreshCommand extends Command {
	@Override
	public int getId() {
		return CMD_REFRESH;
	}

	@Override
	public int getName() {
		return R.string.refresh;
	}

	@Override
	public int getIcon() {
		return R.drawable.refresh;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		return super.canHandleIt(provider) && !provider.isEditMode() && !provider.getParam().isCategoryListVisible && !provider.isSearchMode() && !provider.isCurrentDirectoryEmpty()
				&& provider.getWindowType() == 4;
	}
}
