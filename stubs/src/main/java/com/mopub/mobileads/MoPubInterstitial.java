// Stand-in for MoPub's MoPubInterstitial (the MoPub SDK is not served). It answers NO_FILL unless
// a test's own call to setFill(true) makes it load; show() reports shown, then dismissed.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    private static volatile boolean fill;

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** Test switch: whether later loads get an ad. */
    public static void setFill(boolean fillAds) {
        fill = fillAds;
    }

    /**
     * Takes any Context and ignores it; MoPub's constructor takes an Activity.
     */
    public MoPubInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean filled = fill && adUnitId != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                ready = filled;
                if (filled) listener.onInterstitialLoaded(MoPubInterstitial.this);
                else listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        // Shown and dismissed are posted back to back with nothing displayed; MoPub reports
        // dismissal only when the user closes the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
