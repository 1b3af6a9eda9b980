// Start-up hooks that the application class gives to BaseApplicationWrapper.
package org.welsalor.base;

/**
 * born() always precedes firstTimeInit(), since Config initialisation lies between them.
 */
public interface ApplicationHandler {
	/**
	 * Creates the singletons (ActivityHelper, AdsManager, BaseDao, Config) before Config is
	 * initialised.
	 */
	public void born();

	/**
	 * Runs once per install, after Config is initialised.
	 */
	public void firstTimeInit();
}
