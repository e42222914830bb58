// Stand-in for DU ads' interstitial listener (obfuscated name k; the DU SDK is not served).
package com.duapps.ad;

public interface k {
    void onAdFail(int code);
    void onAdReceive();
    void onAdDismissed();
    void onAdPresent();
    void onAdClicked();
}
