/*
 * Pairs JunkSizeCache's stored junk size with the total capacity of the primary volume in one
 * object.
 */
package com.jalvavo.newcleaner.junk.utils;

import android.os.Environment;
import android.os.StatFs;

import com.jalvavo.newcleaner.junk.engine.cache.JunkSizeCache;

/** The stored junk size next to the size of the storage it lies on. */
public class JunkInfoProvider {
    public static class JunkSizeInfo {
        /** Bytes of junk found by the last scan, -1 when unknown. */
        public long junkSize;
        /** Bytes of the primary storage volume. */
        public long totalSize;
    }

    public static JunkSizeInfo getJunkSizeInfo() {
        JunkSizeInfo info = new JunkSizeInfo();
        info.junkSize = JunkSizeCache.getInstance().getJunkSize(JunkSizeCache.TYPE_STD_JUNK);
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            info.totalSize = stat.getTotalBytes();
        } catch (IllegalArgumentException e) {
            info.totalSize = 0;
        }
        return info;
    }
}
