// Stand-in for MoPub's MoPubStaticNativeAdRenderer (the MoPub SDK is not served).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends MoPubAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
        super(binder);
    }
}
