/*
 * Exposes the state of the current file view, which each Command's canHandleIt queries to decide
 * whether its button appears in the bar.
 */
package org.welsalor.fmbase.cmd;

import java.io.File;

public interface CommandParamProvider {
	public CommandParam getParam();
	public boolean isEditMode();
	public boolean isAllMarked();
	public boolean isGetContent();
	public int getWindowType();


	public File getCurrentDirectory();
	public boolean isCurrentDirectoryEmpty();
	public boolean isInErrorMode();
	boolean isSearchMode();
	boolean isBrowseMode();
}
