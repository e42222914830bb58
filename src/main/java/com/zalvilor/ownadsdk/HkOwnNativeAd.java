/*
 * Holds one native ad's texts, image and icon urls, and report data, and loads images into views.
 * The setters return this, so an ad can be filled in one chained call. downLoadImage first tries
 * the CacheUtil copy, kept as Base64 text under the url. Failing that, it fetches the bytes with
 * HttpImageRequest, caches them and sets the bitmap through ThreadHelper on the main thread.
 */
package com.zalvilor.ownadsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.zalvilor.ownadsdk.Thread.ThreadHelper;
import com.zalvilor.ownadsdk.devices.AdBaseData;
import com.zalvilor.ownadsdk.net.HttpImageRequest;
import com.zalvilor.ownadsdk.net.ResponseBody;
import com.zalvilor.ownadsdk.net.core.NetCallBack;
import com.zalvilor.ownadsdk.utils.CacheUtil;

/**
 * One native ad of the app's own ad server: its texts, image urls and report data.
 */
public class HkOwnNativeAd {
    private String adTitle;
    private String adImages;
    private String adIcons;
    private String adDescription;
    private String adCallToAction;
    /**
     * Attached separately through setBaseData; the chained setters do not set it.
     */
    private AdBaseData baseData;

    public HkOwnNativeAd setAdTitle(String adTitle) { this.adTitle = adTitle; return this; }
    public HkOwnNativeAd setAdImages(String adImages) { this.adImages = adImages; return this; }
    public HkOwnNativeAd setAdIcons(String adIcons) { this.adIcons = adIcons; return this; }
    public HkOwnNativeAd setAdDescription(String adDescription) { this.adDescription = adDescription; return this; }
    public HkOwnNativeAd setCallToAction(String callToAction) { this.adCallToAction = callToAction; return this; }

    public String getAdTitle() { return adTitle; }
    public String getAdImages() { return adImages; }
    public String getAdIcons() { return adIcons; }
    public String getAdDescription() { return adDescription; }
    public String getAdCallToAction() { return adCallToAction; }

    public void setBaseData(AdBaseData baseData) { this.baseData = baseData; }
    public AdBaseData getBaseData() { return baseData; }

    /**
     * Shows the image kept in the cache under its url, else downloads it and keeps it there.
     */
    public void downLoadImage(final CacheUtil cache, final ImageView view, final String url) {
        // With no cache, the lookup is skipped and every call downloads the image.
        String cached = cache == null ? null : cache.getAsString(url);
        if (cached != null) {
            // CacheUtil holds only strings, so image bytes are stored as Base64 and decoded back
            // here.
            byte[] bytes = Base64.decode(cached, Base64.DEFAULT);
            // This runs on the caller's thread. If the cached bytes do not decode, decodeByteArray
            // returns null and the view is cleared.
            view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            return;
        }
        new HttpImageRequest(url).ansyGet(null, new NetCallBack<byte[]>() {
            @Override
            public void success(ResponseBody<byte[]> body) {
                final byte[] bytes = body.getResponBody();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Bytes that do not decode are neither cached nor shown, so a later call tries the
                // download again.
                if (bitmap == null) return;
                if (cache != null) cache.put(url, Base64.encodeToString(bytes, Base64.DEFAULT));
                // The view is set through ThreadHelper so it changes on the main thread, whatever
                // thread this callback runs on.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void failed(ResponseBody<String> body) {
            }
        });
    }

    /**
     * Passes no cache, so this overload always downloads.
     */
    public void downLoadImage(ImageView view, String url) {
        downLoadImage(null, view, url);
    }
}
