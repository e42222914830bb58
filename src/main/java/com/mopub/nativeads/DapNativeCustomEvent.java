/*
 * Bridges a DAP native ad into MoPub's static native ad model. The overridden a method looks for a
 * placement id in the server extras. If one is present, it wraps a new ad object in DapNativeAd
 * and starts loading it; if not, it reports a configuration error. DapNativeAd serves as its own
 * load callback: a successful load copies the ad's content into the StaticNativeAd fields,
 * pre-caches the images and only then reports success, while errors are mapped to MoPub codes.
 * prepare, clear and destroy pass MoPub's view lifecycle through to the wrapped ad.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.jalvavo.basemodule.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DapNativeCustomEvent extends CustomEventNative {

    private static final String LOG_TAG = "DapNativeCustomEvent";

    /**
     * Key of the placement ID in the server extras.
     */
    private static final String PID_KEY = "pid";

    @Override
    protected void a(@NonNull final Context context,
                     @NonNull final CustomEventNativeListener customEventNativeListener,
                     @NonNull final Map<String, Object> localExtras,
                     @NonNull final Map<String, String> serverExtras) {

        Logger.debug(LOG_TAG, "  custom event - loadNativeAd");

        if (hasPid(serverExtras)) {
            String pid = serverExtras.get(PID_KEY);
            // The wrapper is not kept in a field here; it reaches MoPub only through the listener
            // callbacks.
            DapNativeAd ad = new DapNativeAd(context, new com.duapps.ad.h(context, Integer.valueOf(pid)), customEventNativeListener);
            ad.loadAd();
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean hasPid(final Map<String, String> serverExtras) {
        String pid = serverExtras.get(PID_KEY);
        // Null or empty returns false; a non-numeric pid passes this check and makes
        // Integer.valueOf throw in the caller.
        return (pid != null && pid.length() > 0);
    }

    static class DapNativeAd extends StaticNativeAd implements com.duapps.ad.e {

        private Context context;
        private com.duapps.ad.h duAd;
        private CustomEventNativeListener listener;

        DapNativeAd(Context context, com.duapps.ad.h duApi, CustomEventNativeListener listener) {
            this.context = context;
            this.duAd = duApi;
            this.listener = listener;
        }

        public void loadAd() {
            // The callback is registered before f() is called so that load results come back to
            // this object.
            duAd.a(this);
            duAd.f();
        }

        @Override
        public void onError(com.duapps.ad.h dapNative, com.duapps.ad.b_2 adErrorInfo) {

            Logger.debug(LOG_TAG, "DAP native ad failed to load. errorCode = "
                    + (adErrorInfo != null ? adErrorInfo.a() : "null"));

            // Notify the MoPub SDK that this custom event failed to load.
            if (adErrorInfo == null) {
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            } else if (adErrorInfo.a() == com.duapps.ad.b_2.k.a()) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            } else if (adErrorInfo.a() == com.duapps.ad.b_2.n.a()) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            } else {
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onAdLoaded(com.duapps.ad.h dapNative) {

            Logger.debug(LOG_TAG, "DAP native ad loaded successfully.");

            // The callback must carry the ad this wrapper holds (compared with equals), and d()
            // must return true; otherwise the load is reported as failed and no fields are set.
            if (!duAd.equals(dapNative) || !duAd.d()) {
                // a little native validation
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                return;
            }

            setTitle(duAd.j());
            setText(duAd.k());
            setMainImageUrl(duAd.m());
            setIconImageUrl(duAd.l());
            setCallToAction(duAd.o());
            setStarRating((double) duAd.n());

            // Only non-null URLs are queued, so an ad with a main image but no icon caches a
            // single URL.
            List<String> imageUrls = new ArrayList<String>();
            if (getMainImageUrl() != null) {
                imageUrls.add(getMainImageUrl());
            }
            if (getIconImageUrl() != null) {
                imageUrls.add(getIconImageUrl());
            }

            // The listener hears onNativeAdLoaded only after caching finishes; if caching fails,
            // it gets the cache's error code instead.
            NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageHelper.ImageListener() {
                @Override
                public void onImagesCached() {
                    listener.onNativeAdLoaded(DapNativeAd.this);
                }

                @Override
                public void onImagesFailedToCache(NativeErrorCode errorCode) {
                    listener.onNativeAdFailed(errorCode);
                }
            });
        }

        @Override
        public void onClick(com.duapps.ad.h dapNative) {

            Logger.debug(LOG_TAG, "DAP native ad clicked.");

            b();
        }

        @Override
        public void prepare(@NonNull View view) {

            Logger.debug(LOG_TAG, "DAP native ad prepare.");

            duAd.a(view);
        }

        @Override
        public void clear(@NonNull View view) {
            duAd.e();
        }

        @Override
        public void destroy() {
            duAd.g();
        }
    }
}
