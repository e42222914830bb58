/*
 * Adapts a DAP interstitial to MoPub's custom-event interface. loadInterstitial reads the
 * placement id from the server extras, builds the ad object and registers this class as its
 * callback. The callbacks then forward each ad event to the MoPub listener saved during load. The
 * listener and dapAd fields are shared by these paths, so load must run before show, and
 * onInvalidate releases the ad.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.jalvavo.basemodule.log.Logger;

import java.util.Map;

public class DapCustomEventInterstitial extends CustomEventInterstitial implements com.duapps.ad.k {

    private static final String LOG_TAG = "DapInterstitialCustom";

    /**
     * This is the key to obtain the placement ID from the server extras.
     */
    private static final String PID_KEY = "pid";

    /**
     * Set at the start of each load; every callback dereferences it, so callbacks rely on
     * loadInterstitial having run first.
     */
    private CustomEventInterstitialListener listener;

    private com.duapps.ad.j dapAd;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {

        Logger.debug(LOG_TAG, "  custom event - loadInterstitial");

        listener = customEventInterstitialListener;

        // mopub 服务式配置的id ：pid
        if (hasPid(serverExtras)) {
            // The pid must parse as an integer: Integer.valueOf throws NumberFormatException for a
            // value such as "abc" instead of reaching the else branch.
            String pid = serverExtras.get(PID_KEY);
            dapAd = new com.duapps.ad.j(context, Integer.valueOf(pid), com.duapps.ad.j.a_2.SCREEN);
            // This object is registered before a() is called, so events raised from then on reach
            // the forwarding methods below.
            dapAd.a(this);
            dapAd.a();
        } else {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean hasPid(Map<String, String> serverExtras) {

        Logger.debug(LOG_TAG, "  custom event serverExtras - " + serverExtras);

        String pid = serverExtras.get(PID_KEY);
        // An empty string counts as missing, so a pid of "" takes the configuration-error branch.
        return (pid != null && pid.length() > 0);
    }

    @Override
    protected void showInterstitial() {
        if (dapAd != null ) {
            dapAd.c();
        } else {

            Logger.debug(LOG_TAG,"Tried to show a DAP interstitial ad before it finished " +
                    "loading. Please try again.");

            // Notify the MoPub SDK that this custom event had an internal error.
            if (listener != null) {
                // Reuses the failure mapping in onAdFail, so code 2001 reaches the listener as
                // NETWORK_INVALID_STATE.
                onAdFail(2001);
            } else {
                Logger.debug(LOG_TAG,"Interstitial listener not instantiated. Please load interstitial again.");
            }
        }
    }

    @Override
    protected void onInvalidate() {

        Logger.debug(LOG_TAG, "Interstitial onInvalidate");

        if (dapAd != null) {
            dapAd.f();
            // Clearing the field sends a later showInterstitial down the failure path instead of
            // back to the released ad.
            dapAd = null;
        }
    }

    @Override
    public void onAdFail(int i) {
        Logger.debug(LOG_TAG, "DAP interstitial ad failed to load. errorCode = " + i);
        // 1001 maps to NETWORK_NO_FILL, 2001 to NETWORK_INVALID_STATE, and any other code, e.g.
        // 3000, to UNSPECIFIED.
        if (i == 1001) {
            listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else {
            if (i == 2001) {
                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            } else {
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    @Override
    public void onAdReceive() {
        Logger.debug(LOG_TAG, "DAP interstitial ad loaded successfully.");
        listener.onInterstitialLoaded();
    }

    @Override
    public void onAdDismissed() {
        Logger.debug(LOG_TAG, "DAP interstitial ad dismissed.");
        listener.onInterstitialDismissed();
    }

    @Override
    public void onAdPresent() {
        Logger.debug(LOG_TAG, "Showing DAP interstitial ad.");
        listener.onInterstitialShown();
    }

    @Override
    public void onAdClicked() {
        Logger.debug(LOG_TAG, "DAP interstitial ad clicked.");
        listener.onInterstitialClicked();
    }
}
