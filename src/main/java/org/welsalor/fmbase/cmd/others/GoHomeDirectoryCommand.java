/*
 * Supplies the home command's id and label with no icon (0), and decides when the command is
 * offered.
 */
package org.welsalor.fmbase.cmd.others;

import java.io.File;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class GoHomeDirectoryCommand extends Command {

	@Override
	public int getId() {
		return CMD_HOME;
	}

	@Override
	public int getName() {
		return R.string.home;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		boolean result = false;
		if (!provider.isEditMode()) {
			// With enableGoHomeDirectory set, the command shows in every non-edit state, even with
			// no current directory.
			if (provider.getParam().enableGoHomeDirectory) {
				result = true;
			} else {
				File current = provider.getCurrentDirectory();
				if (current == null) {
					result = false;
				} else {
					// Otherwise it needs a current directory that StorageManager does not report
					// as a storage root.
					if (StorageManager.me(null).isStorageRoot(current)) {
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
		return 0;
	}

}
