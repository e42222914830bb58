/*
 * Wraps one ad, interstitial or native depending on the constructor used, and stamps the creation
 * time for the expiry check. destroy releases whichever ad the wrapper holds.
 */
package com.jalvavo.newcleaner.adsdk.loader;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.NativeAd;

/**
 * One loaded ad in the pool: either an interstitial or a native ad, with the time it was loaded.
 */
public class AdInfo {
    /**
     * A cached ad is dropped once it is older than this.
     */
    private static final long EXPIRE_MILLIS = 60 * 60 * 1000L;

    /**
     * 1 when loaded for a caller waiting to show it, 0 for a background refill.
     */
    public int mLoadType;
    private final String adId;
    /**
     * Taken when the wrapper is built; nothing resets it.
     */
    private final long loadTime = System.currentTimeMillis();
    private MoPubInterstitial interstitial;
    private NativeAd nativeAd;

    public AdInfo(String adId, MoPubInterstitial interstitial) {
        this.adId = adId;
        this.interstitial = interstitial;
    }

    public AdInfo(String adId, NativeAd nativeAd) {
        this.adId = adId;
        this.nativeAd = nativeAd;
    }

    public boolean isExpired() {
        // The ad must be strictly older than an hour: at exactly 3,600,000 ms it still counts as
        // fresh.
        return System.currentTimeMillis() - loadTime > EXPIRE_MILLIS;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Shows the interstitial when it is ready. A native ad is shown through its view instead.
     */
    public boolean show() {
        // Returns false without showing anything for a native ad or for an interstitial that is
        // not yet ready.
        if (interstitial != null && interstitial.isReady()) {
            return interstitial.show();
        }
        return false;
    }

    public void destroy() {
        // Each ad is destroyed only if it is set, so a wrapper of either kind can be destroyed.
        if (interstitial != null) interstitial.destroy();
        if (nativeAd != null) nativeAd.destroy();
    }

    @Override
    public String toString() {
        return "AdInfo{" + adId + ", loadType=" + mLoadType + "}";
    }
}
