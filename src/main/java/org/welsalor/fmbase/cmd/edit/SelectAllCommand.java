/*
 * Select-all command, shown in edit mode without error while not every item is marked.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class SelectAllCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_SELECT_ALL;
	}

	@Override
	public int getName()
	{
		return R.string.btn_txt_markall;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// Pairs with UnselectAllCommand as a toggle: in edit mode exactly one of the two appears,
		// depending on isAllMarked.
		return super.canHandleIt(provider)
				 && provider.isEditMode() && !provider.isAllMarked();
	}

	@Override
	public int getIcon()
	{
		return R.drawable.selectall2;
	}
}
