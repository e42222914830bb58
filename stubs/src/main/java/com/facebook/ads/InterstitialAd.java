// Stand-in for Facebook Audience Network's InterstitialAd (the SDK is not served). Loads answer
// NO_FILL unless a test's own call to setFill(true) makes them load; show() reports displayed,
// then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static volatile boolean fill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    /** Test switch: whether later loads get an ad. */
    public static void setFill(boolean fillAds) {
        fill = fillAds;
    }

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        final boolean filled = fill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                loaded = filled;
                if (filled) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    /**
     * The callbacks all run before show() returns, in one go; Audience Network reports dismissal
     * only after the user closes the ad.
     */
    public boolean show() {
        if (!loaded || listener == null) return false;
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
