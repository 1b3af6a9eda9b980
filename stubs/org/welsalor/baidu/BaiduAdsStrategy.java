// Stand-in for the Baidu ad network strategy: no network is reachable, so it shows no ad.
package org.welsalor.baidu;

import org.welsalor.base.EmptyAdsStrategy;

public class BaiduAdsStrategy extends EmptyAdsStrategy {
}
