/*
 * Static entry point for the ad module. Every method forwards to either the AdManager singleton or
 * the AdCallbackDispatcher singleton, so AdSdk keeps no state of its own. Ad kinds are identified
 * by int types, which AdKey.fromType maps to placement keys, and callers pass a placement name
 * alongside the type. The load, preload and show calls all go through the same AdManager that
 * initialize sets up.
 */
package com.jalvavo.newcleaner.adsdk;

import android.content.Context;
import android.view.View;

import com.jalvavo.newcleaner.adsdk.loader.AdCallbackDispatcher;
import com.jalvavo.newcleaner.adsdk.loader.AdKey;
import com.jalvavo.newcleaner.adsdk.loader.AdManager;

public class AdSdk {
    public static final String LOG_TAG = "ultra_adsdk";
    public static final String RESULT_FRAGMENT_TAG = "result_fragment";

    /**
     * Page ad types run from 1 to 5. The interstitial types start at 101 (so 101 and 102), which
     * keeps the two ranges apart. AdKey.fromType and AdKey.toType switch on these values, so
     * changing one changes which key a type maps to.
     */
    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_RESULT = TYPE_SPLASH + 1;
    public static final int TYPE_APPLOCK = TYPE_RESULT + 1;
    public static final int TYPE_AUTO_BOOST = TYPE_APPLOCK + 1;
    public static final int TYPE_UTILITIES = TYPE_AUTO_BOOST + 1;
    public static final int TYPE_PRE_RESULT_INTERSTITIAL = 100 + 1;
    public static final int TYPE_POST_RESULT_INTERSTITIAL = TYPE_PRE_RESULT_INTERSTITIAL + 1;

    /**
     * Mirrors only the five page types; the two interstitial types are reached through AdSdk
     * directly.
     */
    public static class AdType {
        public static final int TYPE_SPLASH = AdSdk.TYPE_SPLASH;
        public static final int TYPE_RESULT = AdSdk.TYPE_RESULT;
        public static final int TYPE_APPLOCK = AdSdk.TYPE_APPLOCK;
        public static final int TYPE_AUTO_BOOST = AdSdk.TYPE_AUTO_BOOST;
        public static final int TYPE_UTILITIES = AdSdk.TYPE_UTILITIES;
    }

    /**
     * Init sdk.
     */
    public static void initialize(Context context){
        AdManager.getInstance().init(context);
    }

    public static void setSource(String source){
        AdManager.getInstance().loadResultAds(source);
    }

    public static void preload(int type,String placementName){
        AdManager.getInstance().loadInterstitialForEntry(type,placementName);
    }

    public static boolean isAdReady(int type,String placementName){
        return AdManager.getInstance().isInterstitialReady(type,placementName);
    }


    /**
     * Same as showAdInSlot with slot 1.
     */
    public static void showAd(int type,String placementName){
        showAdInSlot(type,1,placementName);
    }

    public static void showAdInSlot(int type,int slot,String placementName){
        AdManager.getInstance().loadAdForPage(type,slot,placementName);
    }

    /**
     * Returns the view of an already loaded ad.
     */
    public static View getAdView(int type,String placementName) {
        return AdManager.getInstance().getNativeAdView(type,placementName);
    }

    /**
     * True when the cached count for the AdKey mapped from type is above zero.
     */
    public static boolean hasCachedAd(int type){
        AdKey adKey = AdKey.fromType(type);
        return AdManager.getInstance().getCachedCount(adKey) > 0;
    }

    /**
     * Add ad callback.
     */
    public static void addCallback(AdCallback callback) {
        // Null is ignored, so the dispatcher never stores a null callback. The dispatcher holds
        // callbacks only weakly, so the caller must keep its own reference for events to keep
        // arriving.
        if (callback != null) {
            AdCallbackDispatcher.getInstance().addCallback(callback);
        }
    }

    /**
     * Remove ad callback.
     */
    public static void removeCallback(AdCallback callback) {
        if (callback != null) {
            AdCallbackDispatcher.getInstance().removeCallback(callback);
        }
    }

    /**
     * Interstitial listeners live in a separate list and receive only the interstitial events.
     */
    public static void addInterstitialCallback(InterstitialCallback callback) {
        if (callback != null) {
            AdCallbackDispatcher.getInstance().addInterstitialCallback(callback);
        }
    }

    /**
     * Remove ad callback.
     */
    public static void removeInterstitialCallback(InterstitialCallback callback) {
        if (callback != null) {
            AdCallbackDispatcher.getInstance().removeInterstitialCallback(callback);
        }
    }


    /**
     * Every registered AdCallback gets each page ad event, whatever the type, so implementations
     * filter on the type argument themselves.
     */
    public interface AdCallback {
        /**
         * Triggered when ad clicked.
         */
        public void onAdClick(int type);

        /**
         * Triggered when has ad fill.
         */
        public void onAdLoaded(int type);

        /**
         * Triggered when has ad fill with id.
         */
        public void onAdLoadedWithId(int type,String placementName);

    }

    public interface InterstitialCallback {
        void onInterstitialAdLoaded(int type);
        void onInterstitialAdShown(int type);
        void onInterstitialAdClosed(int type);
    }
}
