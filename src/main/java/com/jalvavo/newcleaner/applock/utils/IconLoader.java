/*
 * Process-wide singleton. It turns each package's icon into a Bitmap on first request and serves
 * later requests from an LRU cache keyed by package name; loadIcon is the same call as load.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Loads app icons as bitmaps and keeps the recent ones in memory; clear() drops them (low memory).
 */
public class IconLoader {

    private static IconLoader instance;
    /**
     * With no sizeOf override, each entry counts as 1, so the cache holds up to 64 bitmaps
     * whatever their pixel size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    public static synchronized IconLoader getInstance() {
        if (instance == null) {
            instance = new IconLoader();
        }
        return instance;
    }

    public Bitmap load(Context context, String packageName) {
        Bitmap bitmap = cache.get(packageName);
        if (bitmap != null) return bitmap;
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);
            bitmap = toBitmap(drawable);
            cache.put(packageName, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap loadIcon(Context context, String packageName) {
        return load(context, packageName);
    }

    public void clear() {
        cache.evictAll();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned and cached as is.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes that are
        // not positive, so each side is at least 1 pixel.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
