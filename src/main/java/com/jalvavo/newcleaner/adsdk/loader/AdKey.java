/*
 * Lists the ad placements, each with a placement name and a built-in ad id, and resolves a
 * placement's id from a static map shared by every constant. The map is filled lazily on the first
 * lookup, using the source stored under the preference "agency_media_source", or explicitly
 * through loadAdIds. When remote configuration yields no entries, the map is filled with each
 * key's built-in id. fromType and toType translate between AdSdk int types and keys, and fromAdId
 * maps a resolved id back to its key.
 */
package com.jalvavo.newcleaner.adsdk.loader;

import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 不同功能对应的广告key
 */

public enum  AdKey {
    /**
     * Each constant's resolveAdId prefers the mapped id for its placement name. It falls back to
     * its own literal when the lookup yields null or an empty string.
     */
    SPLASH_AD_KEY("NAD_SPLASH") {
        @Override
        String resolveAdId() {
            String adId  = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_SPLASH_AD_ID";
        }
    },
    RESULT_AD_KEY("NAD_RESULT_PAGE") {
        @Override
        String resolveAdId() {
            String adId = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_RESULT_AD_ID";
        }
    },
    APPLOCK_AD_KEY("NAD_APP_LOCK") {
        @Override
        String resolveAdId() {
            String adId = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_APPLOCK_AD_ID";
        }
    },
    AUTO_BOOST_AD_KEY("NAD_AUTO_BOOSTING") {
        @Override
        String resolveAdId() {
            String adId = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_AUTO_BOOST_AD_ID";
        }
    },
    UTILITES_AD_KEY("NAD_UTILITIES_PAGE") {
        @Override
        String resolveAdId() {
            String adId = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_UTILITIES_AD_ID";
        }
    },
    PRE_RESULT_INTERSTITIAL_AD_KEY("IAD_PRE_RESULTS") {
        @Override
        String resolveAdId() {
            String adId = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_PRE_RESULT_INTERSTITIAL_AD_ID";
        }
    },
    POST_RESULT_INTERSTITIAL_AD_KEY("IAD_POST_RESULTS") {
        @Override
        String resolveAdId() {
            String adId = lookupAdId(placementName);
            if (!TextUtils.isEmpty(adId)) return adId;
            return "YOUR_POST_RESULT_INTERSTITIAL_AD_ID";
        }
    };
    public int type;
    public String placementName;
    public int maxCacheSize;


    /**
     * Set before the fetch. A later call without update therefore does nothing, even if the first
     * fetch produced no entries; only update=true fetches again.
     */
    private static boolean sourcesLoaded;
   /**
    * Entries are only added or overwritten, never cleared, so an update merges new ids over the
    * old ones.
    */
   private static  HashMap<String, String> adIdMap = new HashMap<>();
    /**
     * Starts loading only while the map is empty. It returns null for a placement with no entry,
     * which resolveAdId turns into its fallback.
     */
    public String lookupAdId(String placementName) {
        if (adIdMap.isEmpty()) {
            loadAdIds((String) PreferenceHelper.get("agency_media_source", ""), false);
        }
        return adIdMap.get(placementName);
    }

    public static void loadAdIds(String agencyMediaSource, boolean update) {
        Logger.debug(AdSdk.LOG_TAG, "agencyAndMediaSource" + agencyMediaSource);
        // An empty source leaves the map untouched, so lookups return null and every key uses its
        // built-in id.
        if (TextUtils.isEmpty(agencyMediaSource)) return;

        if (!sourcesLoaded || update) {
            sourcesLoaded = true;
            // Spaces are stripped before the source is used for the remote lookup; for example "a
            // b" becomes "ab".
            agencyMediaSource = agencyMediaSource.replaceAll(" ", "");
            String adIdJsonString = UltraRemoteConfigHelper.Companion.fetchAdIdJson(agencyMediaSource);
            Logger.debug(AdSdk.LOG_TAG, "agencyMediaSource---=" + agencyMediaSource);
            Logger.debug(AdSdk.LOG_TAG, "jsonString---=" + adIdJsonString);
            if (!TextUtils.isEmpty(adIdJsonString)) {
                try {
                    Gson gson = new Gson();
                    // The JSON is read as a flat object mapping placement names to ad id strings.
                    // A parse failure is logged and leaves the map as it was.
                    HashMap<String, String> hashMap = gson.fromJson(adIdJsonString, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    for (String key : hashMap.keySet()) {
                        adIdMap.put(key, hashMap.get(key));
                    }
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                }
            }
            // During this fill, each resolveAdId finds no entry yet for its own placement, so
            // every placement receives its built-in literal.
            if (adIdMap.isEmpty()) {
                Logger.debug(AdSdk.LOG_TAG, "use default------- ad id");
                for (AdKey key : AdKey.values()) {
                    adIdMap.put(key.placementName, key.resolveAdId());
                }
            }
        }
    }

    AdKey(String placementName) {
        this.placementName = placementName;
        // Each key caches at most one ad in AdDataManager.
        this.maxCacheSize = 1;
    }

    /**
     * Resolving each id can trigger the lazy load of the map.
     */
    public static String[] getAllAdIds() {
        String[] adIds = new String[AdKey.values().length];
        for (int i = 0; i < adIds.length; ++i) {
            adIds[i] = AdKey.values()[i].resolveAdId();
        }
        return adIds;
    }

    /**
     * Compares adId against the resolved ids in declaration order and returns the first match. It
     * returns null when nothing matches, including when adId is null.
     */
    public static AdKey fromAdId(String adId) {
        for (AdKey key : AdKey.values()) {
            if (key.resolveAdId().equals(adId)) {
                return key;
            }
        }
        return null;
    }

    abstract String resolveAdId();

    /**
     * For example, type 101 gives PRE_RESULT_INTERSTITIAL_AD_KEY; any type not listed returns
     * null.
     */
    public static AdKey fromType(int type) {
        Logger.debug(AdSdk.LOG_TAG, "getAdkey-----type=" + type);
        switch (type) {
            case AdSdk.AdType.TYPE_SPLASH:
                return AdKey.SPLASH_AD_KEY;
            case AdSdk.AdType.TYPE_RESULT:
                return AdKey.RESULT_AD_KEY;
            case AdSdk.AdType.TYPE_APPLOCK:
                return AdKey.APPLOCK_AD_KEY;
            case AdSdk.AdType.TYPE_AUTO_BOOST:
                return AdKey.AUTO_BOOST_AD_KEY;
            case AdSdk.AdType.TYPE_UTILITIES:
                return AdKey.UTILITES_AD_KEY;
            case AdSdk.TYPE_PRE_RESULT_INTERSTITIAL:
                return AdKey.PRE_RESULT_INTERSTITIAL_AD_KEY;
            case AdSdk.TYPE_POST_RESULT_INTERSTITIAL:
                return AdKey.POST_RESULT_INTERSTITIAL_AD_KEY;
        }
        return null;
    }

    public static List<String> getAgencyList() {
        List<String> list = new ArrayList<>();
        return list;
    }

    public static List<String> getMediaSourceList() {
        List<String> list = new ArrayList<>();
        return list;
    }

    @Override
    public String toString() {
        // Resolves the ad id, so logging a key can also trigger the lazy load of the map.
        return name() + "(" + placementName + ")" + "key:" + resolveAdId();
    }

    public String getAdId() {
        return resolveAdId();
    }

    /**
     * Inverse of fromType; a null or unlisted key returns -1.
     */
    public static int toType(AdKey key) {
        if (SPLASH_AD_KEY == key) return AdSdk.AdType.TYPE_SPLASH;
        if (RESULT_AD_KEY == key) return AdSdk.AdType.TYPE_RESULT;
        if (AUTO_BOOST_AD_KEY == key) return AdSdk.AdType.TYPE_AUTO_BOOST;
        if (APPLOCK_AD_KEY == key) return AdSdk.AdType.TYPE_APPLOCK;
        if (UTILITES_AD_KEY == key) return AdSdk.AdType.TYPE_UTILITIES;
        if (PRE_RESULT_INTERSTITIAL_AD_KEY == key) return AdSdk.TYPE_PRE_RESULT_INTERSTITIAL;
        if (POST_RESULT_INTERSTITIAL_AD_KEY == key) return AdSdk.TYPE_POST_RESULT_INTERSTITIAL;
        return -1;
    }

}
