// Stand-in for the Domob ad network strategy: no network is reachable, so it shows no ad.
package org.welsalor.domob;

import org.welsalor.base.EmptyAdsStrategy;

public class DomobAdsStrategy extends EmptyAdsStrategy {

	public DomobAdsStrategy(String publisherId) {
	}
}
