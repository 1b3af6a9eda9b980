/*
 * Supplies the up command and decides when it is offered, testing conditions in order so the
 * earliest matching branch wins.
 */
package org.welsalor.fmbase.cmd.others;

import java.io.File;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class UpCommand extends Command {
	@Override
	public int getId() {
		return CMD_UP;
	}

	@Override
	public int getName() {
		return R.string.up;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		boolean result = false;
		if (super.canHandleIt(provider) && !provider.isEditMode()) {
			// Search mode allows going up before any directory is inspected, and so does window
			// type 4 with the category list hidden.
			if (provider.isSearchMode()) {
				result = true;
			} else if (provider.getWindowType() == 4 && !provider.getParam().isCategoryListVisible) {
				result = true;
			} else {
				// Otherwise the command needs a current directory that is not a storage root.
				File current = provider.getCurrentDirectory();
				if (current == null) {
					result = false;
				} else {
					if (StorageManager.me(null).isStorageRoot(current) || provider.isEditMode()) {
						result = false;
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public int getIcon() {
		return R.drawable.up;
	}
}
