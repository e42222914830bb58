// Stand-in for MoPub's renderer type (the MoPub SDK is not served): inflates a binder's layout
// and writes an ad's texts into it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubAdRenderer {
    private final ViewBinder binder;

    MoPubAdRenderer(ViewBinder binder) {
        this.binder = binder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    /**
     * Fills only the three texts; MoPub's renderers also load the main image, icon and privacy
     * icon.
     */
    void renderAdView(View view, NativeAd ad) {
        setText(view, binder.titleId, ad.title);
        setText(view, binder.textId, ad.text);
        setText(view, binder.callToActionId, ad.callToAction);
    }

    private static void setText(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }
}
