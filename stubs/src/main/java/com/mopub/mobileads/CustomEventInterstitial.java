// Stand-in for MoPub's CustomEventInterstitial base (the MoPub SDK is not served).
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Unlike MoPub's own listener, this CustomEventInterstitialListener has no onLeaveApplication
 * callback.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(MoPubErrorCode errorCode);
        void onInterstitialShown();
        void onInterstitialClicked();
        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
