// Stand-in for MoPub's StaticNativeAd (the MoPub SDK is not served): the texts and image urls of
// a custom event's ad; b() reports a click to the event listener.
package com.mopub.nativeads;

import android.view.View;

public abstract class StaticNativeAd {
    private String title;
    private String text;
    private String mainImageUrl;
    private String iconImageUrl;
    private String callToAction;
    private Double starRating;
    private NativeAd.MoPubNativeEventListener eventListener;

    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setMainImageUrl(String url) { this.mainImageUrl = url; }
    public void setIconImageUrl(String url) { this.iconImageUrl = url; }
    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public void setStarRating(Double starRating) { this.starRating = starRating; }
    public String getMainImageUrl() { return mainImageUrl; }
    public String getIconImageUrl() { return iconImageUrl; }

    public void setNativeEventListener(NativeAd.MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void prepare(View view) {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }

    /** Reports a click. */
    protected void b() {
        if (eventListener != null) eventListener.onClick(null);
    }
}
