// Stand-in for the AdMob ad network strategy: no network is reachable, so it shows no ad.
package org.welsalor.admob;

import org.welsalor.base.EmptyAdsStrategy;

public class AdmobAdsStrategy extends EmptyAdsStrategy {

	public AdmobAdsStrategy(String adUnitId) {
	}
}
