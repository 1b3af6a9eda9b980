/*
 * Copy command, shown only in edit mode with no error reported and a non-empty FileClipBoard
 * singleton.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class CopyCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_COPY;
	}

	@Override
	public int getName()
	{
		return R.string.menu_copy;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// Remains false if super.canHandleIt rejects the provider, so the clipboard is then never
		// consulted.
		boolean can = false;
		
		if (super.canHandleIt(provider))
		{
			FileClipBoard fcb = FileClipBoard.getInstance();
			can =  provider.isEditMode()
					 && !fcb.isEmpty();
		} 
		return can;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.copy;
	}
}
