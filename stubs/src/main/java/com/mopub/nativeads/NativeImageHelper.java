// Stand-in for MoPub's NativeImageHelper (the MoPub SDK is not served). Nothing is fetched: the
// urls are only checked, and a blank one fails as IMAGE_DOWNLOAD_FAILURE.
package com.mopub.nativeads;

import android.content.Context;

import java.util.List;

public class NativeImageHelper {

    public interface ImageListener {
        void onImagesCached();
        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    /**
     * Answers before returning; MoPub reports only after the downloads end.
     */
    public static void preCacheImages(Context context, List<String> urls, ImageListener listener) {
        for (String url : urls) {
            if (url.trim().isEmpty()) {
                listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                return;
            }
        }
        listener.onImagesCached();
    }
}
