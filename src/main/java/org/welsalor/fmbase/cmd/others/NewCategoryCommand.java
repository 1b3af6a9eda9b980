/*
 * Supplies the new-category command, offered only when the category list is visible and the window
 * type is 4; it is the only command here that ignores edit mode.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class NewCategoryCommand extends Command {

	@Override
	public int getId() {
		return CMD_NEW_CATEGORY;
	}

	@Override
	public int getName() {
		return R.string.new_category;
	}

	@Override
	public int getIcon() {
		return R.drawable.newfile;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		return provider.getParam().isCategoryListVisible && provider.getWindowType() == 4;
	}
}
