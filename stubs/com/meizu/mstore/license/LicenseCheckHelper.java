// Stand-in for the store's LicenseCheckHelper, which verifies a licence result's signature.
// Nothing here is signed by the store, so no result passes.
package com.meizu.mstore.license;

public class LicenseCheckHelper {

	public static boolean checkResult(String publicKey, LicenseResult result) {
		return false;
	}
}
