/*
 * Keeps strings as UTF-8 files in a "hk_own_ad" folder inside the app cache dir, one file per key,
 * named by the key's MD5 hex. There is one instance per process, and every method is synchronized
 * on it, so reads and writes do not interleave. I/O errors are logged and treated as a miss. The
 * system may clear the cache dir, so any entry can vanish between calls.
 */
package com.zalvilor.ownadsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Strings kept as files in the app's cache folder, one file per key.
 */
public class CacheUtil {
    private static CacheUtil instance;
    private final File dir;

    private CacheUtil(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized CacheUtil get(Context context) {
        if (instance == null) {
            instance = new CacheUtil(new File(context.getApplicationContext().getCacheDir(), "hk_own_ad"));
        }
        return instance;
    }

    private File file(String key) {
        // The MD5 hex gives a fixed-length name that is valid as a file name for any key, such as
        // a url full of slashes.
        return new File(dir, Utils.stringToMD5(key));
    }

    public synchronized String getAsString(String key) {
        if (key == null) return null;
        File f = file(key);
        if (!f.exists()) return null;
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                // The buffer is sized from the file length. The loop stops early if the file got
                // shorter, and only the bytes actually read are decoded.
                byte[] data = new byte[(int) f.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return new String(data, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            L.e(e);
            return null;
        }
    }

    public synchronized void put(String key, String value) {
        // A null key or value is ignored, so null is never stored.
        if (key == null || value == null) return;
        try {
            // FileOutputStream truncates the file, so put replaces any earlier value under the
            // key.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            L.e(e);
        }
    }

    public synchronized void remove(String key) {
        // Removing a key that has no file does nothing.
        if (key != null) file(key).delete();
    }
}
