// Stand-in for MoPub's MoPubVideoNativeAdRenderer (the MoPub SDK is not served).
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer extends MoPubAdRenderer {
    public MoPubVideoNativeAdRenderer(MediaViewBinder binder) {
        super(binder);
    }
}
