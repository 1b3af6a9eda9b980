/*
 * Ads manager singleton whose constructor fills adsStrategyMap with three strategies by key, while
 * each override hands a fixed constant from the bottom of the class to the base AdsManager. Offers
 * come from a new BaiduOffferStrategy on each createOfferStrategy call, and createAdsStrategy
 * gives the inherited EMPTY_ADS.
 */
package org.welsalor.fm.core;

import org.welsalor.admob.AdmobAdsStrategy;
import org.welsalor.baidu.BaiduAdsStrategy;
import org.welsalor.baiduoffer.BaiduOffferStrategy;
import org.welsalor.base.AdsManager;
import org.welsalor.base.AdsStrategy;
import org.welsalor.base.OfferStrategy;
import org.welsalor.domob.DomobAdsStrategy;

public class FMAdsManager extends AdsManager {
	private static FMAdsManager instanceMySelf;

	public FMAdsManager() {
		// These three keys are the only entries FORCE_KEY can select.
		adsStrategyMap.put("domob", new DomobAdsStrategy("YOUR_DOMOB_PUBLISHER_ID"));
		adsStrategyMap.put("admob", new AdmobAdsStrategy("YOUR_ADMOB_AD_UNIT_ID"));
		adsStrategyMap.put("baidu", new BaiduAdsStrategy());
	}

	public static void born() {
		// Sets instanceMySelf and the inherited instance to one object; me() returns null until
		// this runs.
		instanceMySelf = new FMAdsManager();
		instance = instanceMySelf;
	}

	public static FMAdsManager me() {
		return instanceMySelf;
	}

	@Override
	public boolean debug() {
		return DEUBG;
	}

	@Override
	public boolean enableOffers() {
		return ENABLE_OFFERS;
	}

	@Override
	public boolean eanbleMockOffers() {
		return ENABLE_MOCK_OFFERS;
	}

	@Override
	public boolean enableAds() {
		return ENABLE_ADS;
	}

	@Override
	public boolean forceEnableAdsHide() {
		return FORCE_ENABLE_ADS_HIDE;
	}

	@Override
	protected AdsStrategy createAdsStrategy() {
		return EMPTY_ADS;
	}

	@Override
	protected AdsStrategy nextAdsStrategy() {
		// With FORCE_KEY null, as set below, selection always falls to the base class; a non-null
		// key returns that map entry, or null for any key other than domob, admob or baidu.
		if ( FORCE_KEY != null ) {
			return adsStrategyMap.get(FORCE_KEY);
		}
		return super.nextAdsStrategy();
	}

	@Override
	public boolean disableOffersCheck() {
		return DISABLE_OFFERS_CHECK;
	}

	@Override
	public int getLaunchCount() {
		return LAUNCH_COUNT_SHOW_ADS;
	}

	@Override
	protected OfferStrategy createOfferStrategy() {
		return new BaiduOffferStrategy();
	}

	@Override
	public boolean enableAdsClose() {
		return ENABLE_ADS_CLOSE;
	}

	public static final boolean ENABLE_ADS = true;

	public static final int LAUNCH_COUNT_SHOW_ADS = 2;

	public static final boolean ENABLE_ADS_CLOSE = true;
	public static final boolean FORCE_ENABLE_ADS_HIDE = true;

	public static final boolean ENABLE_OFFERS= true;
	public static final boolean DISABLE_OFFERS_CHECK = false;
	public static final boolean ENABLE_MOCK_OFFERS = false;

	private static final boolean DEUBG = true;

	/**
	 * A non-null value pins nextAdsStrategy to one registered strategy.
	 */
	private static final String FORCE_KEY = null;
}
