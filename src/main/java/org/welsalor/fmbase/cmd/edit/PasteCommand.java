/*
 * Paste command, offered when the provider is outside error and edit mode, has a current
 * directory, and FileClipBoard holds valid data.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class PasteCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_PASTE;
	}

	@Override
	public int getName()
	{
		return R.string.menu_paste;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// Stays false in error mode, in edit mode, or when there is no current directory to paste
		// into.
		boolean can = false;
		if (super.canHandleIt(provider))
		{
			// Unlike copy, cut and delete, paste appears outside edit mode and needs a non-null
			// target directory.
			if (!provider.isEditMode() && provider.getCurrentDirectory() != null)
			{
				FileClipBoard fcb = FileClipBoard.getInstance();
				// Pasting is possible only after a clipboard operation of type 1 or 2
				can = (fcb.hasValidData() && (fcb.getOperation() == 1 || fcb.getOperation() == 2)) 
						? true : false;
			}
		}
		return can;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.paste;
	}
}
