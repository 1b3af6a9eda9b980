// Stand-in for the store's LicenseResult: response code (1 success, 254 no licence, 255 error),
// purchase type (1 normal, 0 trial, 2 expired) and the trial's start date.
package com.meizu.mstore.license;

import java.util.Calendar;

public class LicenseResult {
	private final int mResponseCode;
	private final int mPurchaseType;
	private final Calendar mStartDate;

	public LicenseResult(int responseCode, int purchaseType, Calendar startDate) {
		mResponseCode = responseCode;
		mPurchaseType = purchaseType;
		mStartDate = startDate;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public int getPurchaseType() {
		return mPurchaseType;
	}

	public Calendar getStartDate() {
		return mStartDate;
	}
}
