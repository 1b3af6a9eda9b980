/*
 * Command that enters edit mode, reported as CMD_EDIT. It is replaceable through
 * CommandBar.createEditCommand.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class EditCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_EDIT;
	}

	@Override
	public int getName()
	{
		return R.string.menu_edit;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// All five conditions must hold: no error, no category list showing, a non-empty
		// directory, not already editing, and no get-content request.
		return super.canHandleIt(provider)
				 && !provider.getParam().isCategoryListVisible
				 && !provider.isCurrentDirectoryEmpty() && !provider.isEditMode() && !provider.isGetContent();
	}

	@Override
	public int getIcon()
	{
		return R.drawable.edit;
	}
}
