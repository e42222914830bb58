// Stand-in for MoPub's GooglePlayServicesAdRenderer (the MoPub SDK is not served).
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubAdRenderer {
    public GooglePlayServicesAdRenderer(ViewBinder binder) {
        super(binder);
    }
}
