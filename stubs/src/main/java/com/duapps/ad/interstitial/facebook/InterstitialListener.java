// Stand-in for DU ads' interstitial listener (the DU SDK is not served).
package com.duapps.ad.interstitial.facebook;

import com.duapps.ad.AdErrorInfo;
import com.duapps.ad.entity.wrapper.AdWrapper;

public interface InterstitialListener {
    void onAdLoaded(AdWrapper ad);
    void onAdError(AdWrapper ad, AdErrorInfo error);
    void onAdClicked(AdWrapper ad);
    void onAdImpression(AdWrapper ad);
    void onAdDisplayed(AdWrapper ad);
    void onAdDismissed(AdWrapper ad);
}
