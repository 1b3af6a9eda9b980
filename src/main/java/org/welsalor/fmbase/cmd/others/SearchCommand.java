/*
 * Supplies the search command, shown only in window type 1 when the base check passes and neither
 * edit nor search mode is active, so a search cannot be started from within a search.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class SearchCommand extends Command {
	@Override
	public int getId() {
		return CMD_SEARCH;
	}

	@Override
	public int getName() {
		return R.string.menu_search;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		return super.canHandleIt(provider) && !provider.isEditMode() && !provider.isSearchMode() && (provider.getWindowType() == 1);
	}

	@Override
	public int getIcon() {
		return R.drawable.search;
	}
}
