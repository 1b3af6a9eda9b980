/*
 * Compress command, shown in edit mode when the provider is not in error mode and the shared
 * FileClipBoard singleton is not empty.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class CompressCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_COMPRESS;
	}

	@Override
	public int getName()
	{
		return R.string.menu_compress;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// can stays false whenever the base check fails, for example in error mode, without
		// reading the clipboard.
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
		return R.drawable.compress;
	}
}
