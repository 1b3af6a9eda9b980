/*
 * Command for creating a new item in the current directory, reported as CMD_NEW.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class NewCommand extends Command
{
	@Override
	public int getId()
	{
		return CMD_NEW;
	}

	@Override
	public int getName()
	{
		return R.string.menu_new;
	}
	
	@Override
	public boolean canHandleIt(CommandParamProvider provider)
	{
		// This skips super.canHandleIt, so error mode alone does not hide it. It requires browse
		// mode, a non-null current directory and no get-content request.
		return provider.isBrowseMode() && provider.getCurrentDirectory() != null && !provider.isGetContent();
	}

	@Override
	public int getIcon()
	{
		return R.drawable.newfile;
	}
}
