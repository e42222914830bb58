// Stand-in for MoPub's MoPubNative (the MoPub SDK is not served). It answers NETWORK_NO_FILL
// unless a test's own call to setFill(title, text) makes it deliver an ad with those texts,
// drawn by the static renderer when one is registered.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MoPubNative {
    private static volatile String fillTitle;
    private static volatile String fillText;

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }

    /** Test switch: later requests deliver an ad with these texts; a null title means no fill. */
    public static void setFill(String title, String text) {
        fillTitle = title;
        fillText = text;
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        final String title = fillTitle;
        final String text = fillText;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (title == null || adUnitId == null || renderers.isEmpty()) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                    return;
                }
                // Takes the last static renderer registered, else the first; MoPub chooses the
                // renderer whose supports() accepts the ad.
                MoPubAdRenderer renderer = renderers.get(0);
                for (MoPubAdRenderer r : renderers) {
                    if (r instanceof MoPubStaticNativeAdRenderer) renderer = r;
                }
                // The call to action is always null here.
                listener.onNativeLoad(new NativeAd(renderer, title, text, null));
            }
        });
    }
}
