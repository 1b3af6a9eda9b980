package org.welsalor.fmbase;

import java.io.File;

/**
 * Rules shared by the file screens.
 */
public class Const {
	/**
	 * A folder the user may browse: one the app can read.
	 */
	public static boolean isForUser(File file) {
		// Refuses both null and unreadable folders.
		return file != null && file.canRead();
	}
}
