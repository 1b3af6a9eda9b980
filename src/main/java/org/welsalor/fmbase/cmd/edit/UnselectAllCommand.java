/*
 * Unselect-all command, shown in edit mode without error once every item is marked.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class UnselectAllCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_UNSELECT_ALL;
	}

	@Override
	public int getName()
	{
		return R.string.btn_txt_unmarkall;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// This is the complement of SelectAllCommand's isAllMarked test, so after marking all,
		// this button replaces select-all on the next update.
		return super.canHandleIt(provider)
				&& provider.isEditMode() && provider.isAllMarked();
	}
	
	@Override
	public int getIcon()
	{
		return R.drawable.unselectall;
	}
}
