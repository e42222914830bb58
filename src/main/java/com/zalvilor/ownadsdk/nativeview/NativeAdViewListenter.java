/*
 * Two callbacks for a native ad view: one for a click, one for an impression.
 */
package com.zalvilor.ownadsdk.nativeview;

public interface NativeAdViewListenter {
    void onClick();

    void onImpression();
}
