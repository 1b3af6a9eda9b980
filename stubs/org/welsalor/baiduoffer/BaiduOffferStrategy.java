// Stand-in for the Baidu offer wall strategy: no network is reachable, so offers are unavailable
// and the points stay 0 (unpaid).
package org.welsalor.baiduoffer;

import org.welsalor.base.EmptyOfferStrategy;

public class BaiduOffferStrategy extends EmptyOfferStrategy {
}
