// Stand-in for DU ads' native listener (obfuscated name e; the DU SDK is not served).
package com.duapps.ad;

public interface e {
    void onError(h ad, b_2 error);
    void onAdLoaded(h ad);
    void onClick(h ad);
}
