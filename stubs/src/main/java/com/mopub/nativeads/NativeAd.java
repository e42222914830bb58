// Stand-in for MoPub's NativeAd (the MoPub SDK is not served): an ad's texts and the renderer
// that draws them; a click on the prepared view is reported to the event listener.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    final String title;
    final String text;
    final String callToAction;
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener eventListener;

    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }

    NativeAd(MoPubAdRenderer renderer, String title, String text, String callToAction) {
        this.renderer = renderer;
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) eventListener.onClick(v);
            }
        });
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, this);
        // Reports the impression as soon as the texts are written; MoPub waits until the view has
        // been on screen long enough.
        if (eventListener != null) eventListener.onImpression(view);
    }

    public void destroy() {
        eventListener = null;
    }
}
