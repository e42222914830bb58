/*
 * Pairs an ad image's url with its bitmap. The url is fixed at construction. The bitmap stays null
 * until setBitmap is called.
 */
package com.zalvilor.ownadsdk;

import android.graphics.Bitmap;

/**
 * An ad image: its url and, once downloaded, its bitmap.
 */
public class HkImage {
    private final String imageUrl;
    private Bitmap bitmap;

    public HkImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
