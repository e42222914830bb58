/*
 * Ignores the loaded and shown events and forwards the close to onAdClosed. That method does
 * nothing here, so a subclass overrides just that one.
 */
package com.jalvavo.newcleaner.adsdk;

/**
 * An interstitial callback for a screen waiting on an ad: only the close matters, handed on to
 * onAdClosed.
 */
public class AdHolder implements AdSdk.InterstitialCallback {

    public AdHolder() {
    }

    @Override
    public void onInterstitialAdLoaded(int type) {
    }

    @Override
    public void onInterstitialAdShown(int type) {
    }

    @Override
    public void onInterstitialAdClosed(int type) {
        onAdClosed(type);
    }

    public void onAdClosed(int type) {
    }
}
