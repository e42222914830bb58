// Stand-in for MoPub's CustomEventNative base (the MoPub SDK is not served); a() is the load call.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(StaticNativeAd nativeAd);
        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void a(Context context, CustomEventNativeListener listener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras);
}
