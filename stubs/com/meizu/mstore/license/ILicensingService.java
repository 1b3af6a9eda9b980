// Stand-in for the store's licence service interface (AIDL). No licence server is here: the bound
// service always answers "no licence" (response code 254).
package com.meizu.mstore.license;

import android.os.IBinder;
import android.os.RemoteException;

public interface ILicensingService {

	LicenseResult checkLicense(String packageName) throws RemoteException;

	abstract class Stub implements ILicensingService {
		public static ILicensingService asInterface(IBinder binder) {
			return new ILicensingService() {
				@Override
				public LicenseResult checkLicense(String packageName) {
					return new LicenseResult(254, 2, null);
				}
			};
		}
	}
}
