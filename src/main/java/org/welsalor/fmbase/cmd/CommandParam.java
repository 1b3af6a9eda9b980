/*
 * Holds plain flags from the provider; EditCommand reads isCategoryListVisible.
 */
package org.welsalor.fmbase.cmd;

public class CommandParam {
	public boolean enableGoHomeDirectory;
	public boolean isCategoryListVisible;
}
