/*
 * Decides whether an activity shows banner ads and reward offers, and which ad strategy it uses,
 * from MobclickAgent online config, manifest meta-data, stored preferences and Config state. A
 * subclass supplies the feature switches and the strategy factories, and sets the static instance
 * that me() returns. init must run before the activity callbacks because it loads preferences, the
 * ad key list and the offer strategy. Each onActivityCreate picks the next AdsStrategy by rotating
 * through adsKeyList against adsStrategyMap. handleAds then checks offer points, evaluates
 * isHideAds and fills the adsContainer view, while offer points are mirrored into preferences so
 * that a stored total outlasts the process.
 */
package org.welsalor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AdsManager {
	/**
	 * Returned by me(), which throws while this is still null.
	 */
	protected static AdsManager instance;

	protected Context context;
	/**
	 * Both strategies start as the shared empty instances, so delegating calls never meet null
	 * before onActivityCreate or when offers are disabled.
	 */
	private AdsStrategy adsStrategy = EMPTY_ADS;
	private OfferStrategy offerStrategy = EMPTY_OFFERS;
	/**
	 * Free-form settings for callers. handleAds reads RM_BTN_TEXT_SIZE from here as an Integer.
	 */
	private Map<String, Object> tagMap = new LinkedHashMap<String, Object>();

	/**
	 * Ad strategies keyed by names that may appear in adsKeyList. Insertion order matters because
	 * nextAdsStrategy falls back to the first entry.
	 */
	protected Map<String, AdsStrategy> adsStrategyMap = new LinkedHashMap<String, AdsStrategy>();

	/**
	 * True when the APPS_HIDE_MODE meta-data equals "hideapps" in any case.
	 */
	private boolean hideApps;

	public static final String PREFERENCE_INDEX = "preference_ads_index";
	public static final String PREFERENCE_HIDE_ADS = "preference_hide_ads";
	public static final String PREFERENCE_POINTES = "preference_points";
	private static final String MOCK_OFFER = "mock_offer";
	private static final String MY_OFFER = "my_offers";

	/**
	 * Rotation order of ad keys. fetchAdsKey refills it at init and again before each strategy
	 * pick.
	 */
	private List<String> adsKeyList = new ArrayList<String>();

	/**
	 * Position in adsKeyList of the next key to try. It is persisted under PREFERENCE_INDEX so
	 * that rotation continues across launches.
	 */
	private int currentAdsKeyIndex = 0;
	private SharedPreferences preferences;
	/**
	 * Suppresses ads while true. It is loaded from PREFERENCE_HIDE_ADS and set by checkOffers or
	 * by launch-count gating in init.
	 */
	private boolean hideAds;
	private boolean showOffers;
	/**
	 * Points stored under PREFERENCE_POINTES, read once at init. checkOffers treats 20 or more
	 * here like 20 current offers.
	 */
	private int myoffers;

	/**
	 * Network mode that ads require; isHideAds tests it for wifi, 2g, 3g or close.
	 */
	private String adsFlag;
	/**
	 * Minimum milliseconds between ad shows; 0 means no wait.
	 */
	private long adsInterval;

	protected AdsManager() {
	}

	public Object getTag(String key) {
		return tagMap.get(key);
	}

	public void setTag(String key, Object tag) {
		tagMap.put(key, tag);
	}

	/**
	 * In mock mode this opens the test offers activity instead of the strategy.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the stored context,
	 * which need not be an Activity.
	 */
	public void showRewardOffers(final Activity activity) {
		if (eanbleMockOffers()) {
			Intent intent = new Intent(context,
					ActivityHelper.me().getOffersTestActivityClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			offerStrategy.showRewardOffers(activity);
		}
	}

	public void showRewardlessOffers(final Activity activity) {
		offerStrategy.showRewardlessOffers(activity);
	}

	protected abstract AdsStrategy createAdsStrategy();

	protected abstract OfferStrategy createOfferStrategy();

	public abstract boolean enableOffers();

	public abstract boolean enableAds();

	public abstract boolean eanbleMockOffers();

	public abstract boolean debug();

	public abstract boolean enableAdsClose();

	public abstract boolean forceEnableAdsHide();

	public abstract boolean disableOffersCheck();

	public abstract int getLaunchCount();

	protected static final EmptyAdsStrategy EMPTY_ADS = new EmptyAdsStrategy();
	protected static final EmptyOfferStrategy EMPTY_OFFERS = new EmptyOfferStrategy();

	private static final String TAG = "ADS";

	/**
	 * Order matters here. The offer strategy is created first so that checkStatus at the end runs
	 * on it, and adsKeyList is filled before the stored index is range-checked against it.
	 */
	public void init(Context ctx) {
		this.context = ctx;

		if (enableOffers()) {
			offerStrategy = createOfferStrategy();
			offerStrategy.initOffers(ctx);

			if (debug()) {
				Log.d(TAG, "Finish init offer");
			}
		}

		fetchAdsKey(ctx);
		fetchAdsFlag(ctx);
		fetchAdsInterval(ctx);

		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		showOffers = true;
		hideAds = getValueBoolean(preferences, PREFERENCE_HIDE_ADS, false);
		myoffers = getValueInt(preferences, PREFERENCE_POINTES, 0);
		currentAdsKeyIndex = getValueInt(preferences, PREFERENCE_INDEX, 0);

		// A saved index outside the current list is reset to 0. For example, index 5 saved when
		// the list was longer becomes 0 against a list of 4, and a negative index does the same.
		if (currentAdsKeyIndex < 0
				|| currentAdsKeyIndex > adsKeyList.size() - 1) {
			currentAdsKeyIndex = 0;
		}

		if (debug()) {
			Log.d(TAG,
					"Init ads,hideAds:" + hideAds + ",old version offers:"
							+ myoffers);
		}
		boolean enableAdsHide = false;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// ADS_HIDE_MODE set to "hideads" in any case turns on launch-count gating below.
			String hideAdsFlag = appInfo.metaData.getString("ADS_HIDE_MODE");

			if (hideAdsFlag != null && hideAdsFlag.equalsIgnoreCase("hideads")) {
				enableAdsHide = true;
			} else {
				enableAdsHide = false;
			}

			String hideAppsFlag = appInfo.metaData.getString("APPS_HIDE_MODE");
			hideApps = hideAppsFlag != null
					&& hideAppsFlag.equalsIgnoreCase("hideapps");

			if (debug()) {
				Log.d(TAG, "Get meta flags.EnableAdsHide:" + enableAdsHide
						+ ",HideApps:" + hideApps);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Error when get appInfo");
			e.printStackTrace();
		}

		// With gating on, ads stay hidden and offers off until Config's launch count reaches
		// getLaunchCount() - 1. For example, with getLaunchCount() of 3, counts 0 and 1 hide, and
		// 2 or more show offers. hideAds is set only in memory here, not written to preferences.
		if (enableAdsHide || forceEnableAdsHide()) {
			if (debug()) {
				Log.d(TAG, "Ads hide enabled,launch count is "
						+ Config.me().getLaunchCount());
			}

			if (Config.me().getLaunchCount() >= getLaunchCount() - 1) {
				showOffers = true;
			} else {
				showOffers = false;
				hideAds = true;
			}
		}
		if (enableOffers() && !disableOffersCheck()) {
			offerStrategy.checkStatus();
			if (debug()) {
				Log.d(TAG, "Finish check offer status");
			}
		}
	}

	/**
	 * Entries are split on commas and kept untrimmed, so each key must match an adsStrategyMap key
	 * exactly. A missing or blank remote value uses the built-in default list.
	 */
	private void fetchAdsKey(Context ctx) {
		String adsKey = MobclickAgent.getConfigParams(ctx, "ads_key");
		if (debug()) {
			Log.d(TAG, "Recive ads key:" + adsKey);
		}

		if (adsKey == null || adsKey.trim().length() == 0) {
			adsKey = "domob,baidu,guomob,admob";
		}

		if (adsKey != null) {
			String keys[] = adsKey.split(",");
			adsKeyList.clear();
			for (String key : keys) {
				adsKeyList.add(key);
			}
		}
	}

	private void fetchAdsFlag(Context ctx) {
		adsFlag = MobclickAgent.getConfigParams(ctx, "ads_flag");
		if (debug()) {
			Log.d(TAG, "Recive ads flag:" + adsFlag);
		}
		if (adsFlag == null || adsFlag.trim().length() == 0) {
			// A missing or blank ads_flag means ads need Wi-Fi.
			adsFlag = "wifi";
		}
	}

	private void fetchAdsInterval(Context ctx) {
		String value = MobclickAgent.getConfigParams(ctx, "ads_interval");
		if (debug()) {
			Log.d(TAG, "Recive ads interval:" + value);
		}

		// A missing or unparsable value leaves adsInterval unchanged, and it starts at 0.
		if (value != null) {
			try {
				adsInterval = Long.valueOf(value);
			} catch (Exception e) {
			}
		}
	}

	public boolean isHideApps() {
		return hideApps;
	}

	/**
	 * Hides ads once the current offer total or the points loaded at init reach 20. An existing
	 * hideAds is never cleared, because setHideAds runs only while hideAds is false.
	 */
	public void checkOffers(Activity activity) {
		int offers = getOffers(activity);

		boolean hideIt = offers >= 20 || myoffers >= 20;

		if (debug()) {
			Log.d(TAG, "Check offers called,offers is " + offers + ",hideIt:"
					+ hideIt);
		}
		if (hideAds) {
			if (debug()) {
				Log.d(TAG, "Check offers called,but hide ads");
			}
		} else {
			setHideAds(hideIt);
		}
	}

	public static AdsManager me() {
		if (instance == null) {
			throw new RuntimeException("AdsManager instance not set");
		}
		return instance;
	}

	/**
	 * Falls back to defaultValue when preferences is null.
	 */
	private int getValueInt(final SharedPreferences preferences,
			final String key, final int defaultValue) {
		int value = defaultValue;
		if (preferences != null) {
			value = preferences.getInt(key, defaultValue);
		}
		return value;
	}

	private boolean getValueBoolean(final SharedPreferences preferences,
			final String key, final boolean defaultValue) {
		if (preferences != null) {
			return preferences.getBoolean(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Ads are hidden if any condition holds: hideAds, ads disabled, the user closed ads within 6
	 * hours (6*60*60*1000 ms), the last show within adsInterval, no network, or flag close. A
	 * network that doesn't match adsFlag also hides them: "wifi" needs Wi-Fi, "3g" needs 3G or
	 * Wi-Fi, and "2g" needs 2G, 3G or Wi-Fi. An unrecognised flag adds no network condition.
	 */
	public boolean isHideAds() {
		boolean closeAds = (System.currentTimeMillis() - Config.me()
				.getAdsHideLastTime()) < 6 * 60 * 60 * 1000;
		closeAds = closeAds || System.currentTimeMillis() - Config.me().getAdsShowLastTime() < adsInterval;
		boolean netAvailbe = Config.me().isNetworkAvailable()
				|| Config.me().isWiFiActive();
		boolean isWifi = "wifi".equalsIgnoreCase(adsFlag);
		boolean is2g = "2g".equalsIgnoreCase(adsFlag);
		boolean is3g = "3g".equalsIgnoreCase(adsFlag);
		boolean isClose = "close".equalsIgnoreCase(adsFlag);

		if (debug()) {
			Log.d(TAG, "isHideAds called.HideAds:" + hideAds + ",EnableAds:"
					+ enableAds() + ",CloseAds:" + closeAds + ",NetAvailble:"
					+ netAvailbe + ",Wifi:" + Config.me().isWiFiActive()
					+ ",Ads_flag:" + adsFlag + ",Ads_interval:" + adsInterval + ",2G:"
					+ is2g + ",3G:" + is3g
					);
		}

		return hideAds
				|| !enableAds()
				|| closeAds
				|| !netAvailbe
				|| isClose
				|| (isWifi && !Config.me().isWiFiActive())
				|| (is2g && !Config.me().is2G() && !Config.me().is3G() && !Config
						.me().isWiFiActive())
				|| (is3g && !Config.me().is3G() && !Config.me().isWiFiActive());
	}

	/**
	 * Persists the flag so it survives restarts; before init only the field changes.
	 */
	public void setHideAds(boolean hideAds) {
		this.hideAds = hideAds;
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(PREFERENCE_HIDE_ADS, hideAds);
			edit.commit();
		}
	}

	public boolean isShowOffers() {
		boolean available = offerStrategy.available();
		boolean netAvailbe = Config.me().isNetworkAvailable()
				|| Config.me().isWiFiActive();
		if (debug()) {
			Log.d(TAG, "isShowOffers called.ShowOffers:" + showOffers
					+ ",EnableOffers:" + enableOffers() + ",Available:"
					+ available + ",NetAvailble:" + netAvailbe
					+ ",OffersStrategy:" + offerStrategy);
		}

		// Offers show only when all four conditions hold.
		return showOffers && enableOffers() && available && netAvailbe;
	}

	public void setShowOffers(boolean showOffers) {
		if (debug()) {
			Log.d(TAG, "setShowOffers called , showOffers:" + showOffers);
		}
		this.showOffers = showOffers;
	}

	public void hideAds(final Activity activity) {
		ViewGroup adsContainer = (ViewGroup) activity
				.findViewById(R.id.adsContainer);
		if (adsContainer != null) {
			adsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Call this after the layout is set, because it looks up adsContainer, adsMain and the remove
	 * buttons by id. When ads are hidden it hides adsMain and returns early, skipping the
	 * remove-button setup.
	 */
	public void handleAds(final Activity activity) {
		checkOffers(activity);

		ViewGroup adsContainer = (ViewGroup) activity
				.findViewById(R.id.adsContainer);
		if (adsContainer != null) {
			if (isHideAds()) {
				if (debug()) {
					Log.d(TAG, "Hide ads!");
				}
				View adsMainView = activity.findViewById(R.id.adsMain);
				if (adsMainView != null) {
					adsMainView.setVisibility(View.GONE);
				}
				return;
			}

			if (debug()) {
				Log.d(TAG, "Show ads!");
			}
			adsContainer.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams layoutParams = adsContainer
					.getLayoutParams();
			// A strategy size of 0 keeps the container's layout size in that dimension.
			if (adsStrategy.getHeight() != 0) {
				layoutParams.height = adsStrategy.getHeight();
			}
			if (adsStrategy.getWidth() != 0) {
				layoutParams.width = adsStrategy.getWidth();
			}

			if (debug()) {
				Log.d(TAG, "Ads container Width:"
						+ adsStrategy.getWidth()
						+ ",Height:" + adsStrategy.getHeight());
			}

			// Exactly one child means the container holds only its layout child, so the ad is
			// added once. After the ad is inserted at index 0 there are two children, and later
			// calls add nothing.
			if (adsContainer.getChildCount() == 1) {
				final View adView = adsStrategy.createAdView(activity);

				if (debug()) {
					Log.d(TAG, "Ads view created");
				}

				if (adView != null) {
					// Zero width with weight 1 makes the ad take the container's remaining
					// horizontal space.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					adView.setLayoutParams(lp);
					adsContainer.addView(adView, 0);

					adsStrategy.onAdViewAdded(adView);
					// This show time feeds the adsInterval check in isHideAds.
					Config.me().setAdsShowLastTime(System.currentTimeMillis());
				}
			}
		}

		// Both remove buttons are hidden first, and at most the one matching fullWidth() is shown
		// again below.
		View adsRmBtn = activity.findViewById(R.id.ads_remove_btn);
		if (adsRmBtn != null) {
			adsRmBtn.setVisibility(View.GONE);
		}

		View rmBtn = activity.findViewById(R.id.removeAds);
		if (rmBtn != null) {
			rmBtn.setVisibility(View.GONE);
		}

		if (!ActivityHelper.me().forGooglePlay()) {
			final Button rmAdsBtn = (Button) activity
					.findViewById(adsStrategy.fullWidth() ? R.id.ads_remove_btn
							: R.id.removeAds);
			if (rmAdsBtn != null) {
				if (debug()) {
					Log.d(TAG, "Init ads remove button");
				}
				Integer textSize = (Integer) tagMap.get(RM_BTN_TEXT_SIZE);
				if (textSize != null) {
					rmAdsBtn.setTextSize(textSize);
				}
				rmAdsBtn.setVisibility(View.VISIBLE);
				rmAdsBtn
						.setText(isShowOffers() ? R.string.remove_ads
								: R.string.close_ads);

				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						// With offers available, the click opens reward offers and shows a tip
						// toast one second later. Otherwise it hides adsMain and records the close
						// time, which isHideAds honours for 6 hours.
						if (isShowOffers()) {
							v.postDelayed(new Runnable() {
								public void run() {
									Toast.makeText(context,
											R.string.remove_ads_tips,
											Toast.LENGTH_LONG).show();
								}
							}, 1000);

							showRewardOffers(activity);

						} else {
							activity.findViewById(R.id.adsMain).setVisibility(
									View.GONE);
							Config.me().setAdsHideLastTime(
									System.currentTimeMillis());
						}
					}
				};
				rmAdsBtn.setOnClickListener(onClickListener);
			}
		}
	}

	/**
	 * Mock mode reads only MOCK_OFFER. Otherwise the larger of the strategy's total and the stored
	 * MY_OFFER wins, and a higher strategy total is saved. For example, strategy 5 with stored 12
	 * returns 12, and strategy 15 with stored 12 saves and returns 15.
	 */
	public int getOffers(Activity activity) {
		int newOffers;
		if (eanbleMockOffers()) {
			newOffers = preferences.getInt(MOCK_OFFER, 0);
		} else {

			newOffers = offerStrategy.getOffers(activity);
			int oldOffers = preferences.getInt(MY_OFFER, 0);
			if (oldOffers < newOffers) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt(MY_OFFER, newOffers);
				edit.commit();
			} else {
				newOffers = oldOffers;
			}
		}
		return newOffers;
	}

	public static final String RM_BTN_TEXT_SIZE = "rm_btn_text_size";

	public void onActivityDestroy(final Activity activity, boolean main) {
		adsStrategy.onActivityDestroy(activity, main);
		offerStrategy.onActivityDestroy(activity, main);
	}

	/**
	 * Refreshes remote config, then starts at currentAdsKeyIndex and walks forward, wrapping, to
	 * the first key registered in adsStrategyMap. For example, keys [a,b,c], index 1 and map
	 * {a,c}: b is missing and c matches, so c is used and index 0 is saved. With no keys or no
	 * registered strategies the subclass creates one.
	 */
	protected AdsStrategy nextAdsStrategy() {
		fetchAdsKey(context);
		fetchAdsFlag(context);
		fetchAdsInterval(context);

		AdsStrategy adsStrategy;
		if (adsStrategyMap.size() == 0 || adsKeyList.size() == 0) {
			adsStrategy = createAdsStrategy();
		} else {
			int index = currentAdsKeyIndex % adsKeyList.size();
			String key = adsKeyList.get(index);

			if (!adsStrategyMap.containsKey(key)) {
				// Each position is tried at most once, so after size steps the walk is back at the
				// start.
				for (int loop = 0; loop < adsKeyList.size(); loop++) {
					index = (index + 1) % adsKeyList.size();
					key = adsKeyList.get(index);
					if (adsStrategyMap.containsKey(key)) {
						break;
					}
				}
			}

			// When no key matches, the first map entry is used and the index is neither advanced
			// nor saved.
			if (!adsStrategyMap.containsKey(key)) {
				Iterator<String> it = adsStrategyMap.keySet().iterator();
				if (it.hasNext()) {
					key = it.next();
					adsStrategy = adsStrategyMap.get(key);
				} else {
					adsStrategy = createAdsStrategy();
				}
			} else {
				adsStrategy = adsStrategyMap.get(key);

				// The saved index points past the key just used, so the next activity gets the
				// next strategy.
				currentAdsKeyIndex = (index + 1) % adsKeyList.size();
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt(PREFERENCE_INDEX, currentAdsKeyIndex);
				edit.commit();
				if (debug()) {
					Log.d(TAG, "Current index:" + index + ",Key:" + key
							+ ",AdsStrategy：" + adsStrategy + ",Next index:"
							+ currentAdsKeyIndex);
				}
			}
		}

		return adsStrategy;
	}

	public void onActivityCreate(final Activity activity, boolean main) {
		// A new strategy is picked and initialised for every created activity, then the callback
		// is forwarded to it.
		adsStrategy = nextAdsStrategy();

		adsStrategy.init(activity.getApplicationContext());

		adsStrategy.onActivityCreate(activity, main);
		offerStrategy.onActivityCreate(activity, main);
	}

	public void onActivityResume(final Activity activity, boolean main) {
		if (adsStrategy != null) {
			adsStrategy.onActivityResume(activity, main);
		}
		if (offerStrategy != null) {
			offerStrategy.onActivityResume(activity, main);
		}
	}

	/**
	 * Deducts from the mock or mirrored stored total, clamped at 0. For example, 7 stored and 10
	 * spent stores 0. In real mode the strategy also spends.
	 */
	public void spendOffers(final Activity activity, int point) {
		if (eanbleMockOffers()) {
			int offer = preferences.getInt(MOCK_OFFER, 0);
			int remain = offer - point;

			if (remain < 0) {
				remain = 0;
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(MOCK_OFFER, remain);
			edit.commit();
		} else {

			offerStrategy.spendOffers(activity, point);
			int offer = preferences.getInt(MY_OFFER, 0);
			int remain = offer - point;
			if (remain < 0) {
				remain = 0;
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(MY_OFFER, remain);
			edit.commit();
		}
	}

	/**
	 * Adds to the mock or mirrored stored total with no upper clamp. In real mode the strategy is
	 * also awarded.
	 */
	public void awardOffers(final Activity activity, int point) {
		if (eanbleMockOffers()) {
			int offer = preferences.getInt(MOCK_OFFER, 0);
			int total = offer + point;

			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(MOCK_OFFER, total);
			edit.commit();
		} else {

			offerStrategy.awardOffers(activity, point);
			int offer = preferences.getInt(MY_OFFER, 0);
			int total = offer + point;

			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(MY_OFFER, total);
			edit.commit();
		}
	}

	/**
	 * Unlike showRewardOffers, this skips the mock-offer check and always uses the strategy.
	 */
	protected void showRewardOffersInternal(final Activity activity) {
		offerStrategy.showRewardOffers(activity);
	}

	protected void showRewardlessOffersInternal(final Activity activity) {
		offerStrategy.showRewardlessOffers(activity);
	}
}
