/*
 * Wraps one Facebook Audience Network interstitial as an AdWrapper and relays its SDK callbacks to
 * an InterstitialListener. The constructor creates the SDK ad for the placement and registers this
 * object as its listener, so loadAd, the SDK callbacks and showAd all share the same ad, the
 * loading flag and the load timestamp. loadAd either reports an already loaded ad or starts one
 * SDK load; onAdLoaded and onError clear the flag so another load can start. Shows and clicks are
 * also reported to AdStats under the ad position and tracking id, and the native-ad text getters
 * return null.
 */
package com.duapps.ad.interstitial.facebook;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdErrorInfo;
import com.duapps.ad.AdOptions;
import com.duapps.ad.AdSettings;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdLog;
import com.duapps.ad.entity.info.AdEntityInfo;
import com.duapps.ad.entity.wrapper.AdWrapper;
import com.duapps.ad.stats.AdStats;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

public class FacebookInterstitialWrapper implements AdWrapper, InterstitialAdListener {

    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * Never null: setListener(null) and destroy() put EMPTY_LISTENER back, so callbacks can call
     * it without checks.
     */
    private InterstitialListener listener = EMPTY_LISTENER;
    private String placementId;
    private String trackingId;
    /**
     * Set while a load is pending so that later loadAd() calls do not ask the SDK again. Volatile
     * so the flag is seen across threads.
     */
    private volatile boolean loading = false;
    private int adPosition;
    /**
     * Millis of the last successful load; it stays 0 until onAdLoaded runs, and isValid2 measures
     * against it.
     */
    private long loadedTime = 0;

    private static final InterstitialListener EMPTY_LISTENER = new InterstitialListener() {
        @Override
        public void onAdLoaded(AdWrapper ad) {

        }

        @Override
        public void onAdError(AdWrapper ad, AdErrorInfo error) {

        }

        @Override
        public void onAdClicked(AdWrapper ad) {

        }

        @Override
        public void onAdImpression(AdWrapper ad) {

        }

        @Override
        public void onAdDisplayed(AdWrapper ad) {

        }

        @Override
        public void onAdDismissed(AdWrapper ad) {

        }
    };

    @Override
    public boolean isValid2() {
        // Valid only when 0 < elapsed < the configured cache time: if the cache time were
        // 3,600,000 ms, an ad loaded 600,000 ms ago passes and one loaded 4,000,000 ms ago fails,
        // while a never-loaded ad (loadedTime 0) makes elapsed equal to the current time in
        // millis.
        long elapsedTime = System.currentTimeMillis() - loadedTime;
        AdLog.log("FacebookInterstitialWrapper", "isValid()...ttl : "
                + elapsedTime + ", FacebookCacheTime : " + AdConfig.getFacebookCacheTime(context));
        return elapsedTime < AdConfig.getFacebookCacheTime(context) && elapsedTime > 0;
    }

    public FacebookInterstitialWrapper(Context context, String placementId, int adPosition, String trackingId) {
        this.context = context;
        this.placementId = placementId;
        this.adPosition = adPosition;
        this.interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(FacebookInterstitialWrapper.this);
        this.trackingId = trackingId;
    }

    public void loadAd() {
        // An ad the SDK already holds is reported as loaded at once, on the calling thread,
        // without a new request.
        if (interstitialAd.isAdLoaded()) {
            listener.onAdLoaded(FacebookInterstitialWrapper.this);
        } else {
            if (!loading) {
                loading = true;
                try {
                    interstitialAd.loadAd();
                } catch (Exception e) {
                    // If the SDK throws, the flag is cleared so a later call can retry; the
                    // listener gets no error in this case.
                    loading = false;
                }
            }
        }
    }

    public void setListener(InterstitialListener listener) {
        if (null == listener) {
            this.listener = EMPTY_LISTENER;
        } else {
            this.listener = listener;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Clearing the flag lets the next loadAd() start a new request.
        loading = false;
        listener.onAdError(FacebookInterstitialWrapper.this, new AdErrorInfo(adError.getErrorCode(), adError.getErrorMessage()));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The timestamp is set before notifying, so isValid2() called from inside the listener
        // already sees the new load.
        loadedTime = System.currentTimeMillis();
        loading = false;
        listener.onAdLoaded(FacebookInterstitialWrapper.this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.onAdClicked(FacebookInterstitialWrapper.this);
        // Click statistics use the position given at construction and the tracking id from
        // construction or setTrackingId.
        AdStats.reportClick(context, adPosition, trackingId);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        listener.onAdImpression(FacebookInterstitialWrapper.this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        listener.onAdDisplayed(FacebookInterstitialWrapper.this);

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        listener.onAdDismissed(FacebookInterstitialWrapper.this);
    }

    @Override
    public void destroy() {
        // Swapped out first, so any callback arriving after this goes to the no-op listener.
        listener = EMPTY_LISTENER;
        interstitialAd.destroy();
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public float getRating() {
        AdLog.log("FacebookInterstitialWrapper", "FB Interstitial Ad has no rating, we get default rating.");
        return 4.555f;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setConfig(AdSettings config) {

    }

    @Override
    public void show(View clickableView) {
        showAd(clickableView, null);
    }

    @Override
    public void showAd(View clickableView, List<View> creativeViews) {

        // Nothing happens unless a load has finished; both view arguments are unused, and the show
        // is counted only when the SDK reports success.
        if (interstitialAd.isAdLoaded()) {
            boolean showResult = interstitialAd.show();
            if (showResult) {
                AdStats.reportShow(context, adPosition, trackingId);
            }
            AdLog.log("FacebookInterstitialWrapper", "FB Interstitial Ad show result : " + showResult);
        }
    }

    @Override
    public Object getAdObject() {
        return interstitialAd;
    }

    @Override
    public Object getAdInstance() {
        return interstitialAd;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    @Override
    public String getTrackingId() {
        return trackingId;
    }

    @Override
    public void setOptions(AdOptions options) {

    }

    @Override
    public String getAdChoicesUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getSocialContext() {
        return null;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public AdEntityInfo getEntity() {
        return null;
    }

    @Override
    public String getSource() {
        return "fbis";
    }

    @Override
    public String getSourceTag() {
        return "fbis";
    }

    @Override
    public int getPriority() {
        return -1;
    }
}
