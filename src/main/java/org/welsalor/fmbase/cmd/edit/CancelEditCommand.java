/*
 * Command for leaving edit mode, reported as CMD_CANCEL_EDIT. Its button shows only while the
 * provider is in edit mode and not in error mode.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class CancelEditCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_CANCEL_EDIT;
	}

	@Override
	public int getName()
	{
		return R.string.cancle;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// This is the exact opposite of EditCommand's isEditMode test, so the two never appear
		// together.
		return super.canHandleIt(provider)
				 && provider.isEditMode();
	}

	@Override
	public int getIcon()
	{
		return R.drawable.cancel;
	}
}
