/*
 * Estimates total and available RAM from /proc/meminfo, falling back to ActivityManager.MemoryInfo
 * and to fixed guesses. The static cachedTotal is shared by both public methods: each read of a
 * larger total raises it, and getTotalMemory returns it without reading once it is positive.
 * MemInfoReader does one buffered read and pulls the MemTotal, MemFree and Cached lines,
 * converting each from kB to bytes.
 */
package com.jalvavo.basemodule.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;

public class MemoryUtils {
    /**
     * Largest total seen so far, in bytes; 0 until a read succeeds and never lowered by this
     * class.
     */
    private static long cachedTotal = 0;

    /**
     * Get the available memory (best guess). Method used is very Linux dependent. Reads the start of
     * the meminfo file at once and parses it.
     *
     * @param ctx the android context of class type "Context"
     * @return available memory, in bytes, or a best guess if it cannot be read
     */
    public static long getAvailableMemory(final Context ctx) {
        final MemInfoReader memreader = new MemInfoReader();
        memreader.readMeminfo();

        long free = memreader.getMemFree() + memreader.getCached();
        final long total = memreader.getMemTotal();

        if ((0 < total) && (cachedTotal < total)) {
            cachedTotal = total;
        }

        // The reading is rejected when it is not positive or not below the known total; while
        // cachedTotal is still 0 every value is rejected and the result is 0. The fallback uses
        // availMem if it lies strictly between 0 and the total, else 15% of the total, e.g. about
        // 307 MiB for 2048 MiB.
        if ((0 >= free) || (cachedTotal <= free)) {
            ActivityManager.MemoryInfo mi = MemoryUtils.getMemoryInfo(ctx);

            if ((null != mi) && (0 < mi.availMem) && (mi.availMem < cachedTotal)) {
                free = mi.availMem;
            } else {
                free = (long) (cachedTotal * 0.15f);
            }
        }

        return free;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(final Context ctx) {
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        // The MemoryInfo object is returned even if the service is missing or throws, so callers
        // test availMem rather than null.
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            if (null == activityManager) {
                return mi;
            }

            activityManager.getMemoryInfo(mi);
        } catch (Exception ex) {
        }

        return mi;
    }

    public static long getTotalMemory() {
        if (cachedTotal > 0) {
            return cachedTotal;
        }

        long result;
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fr, 512);
            String load = reader.readLine();
            // Format is "MemTotal: <num> kB"
            load = load.substring(load.indexOf(":") + 1, load.indexOf("kB")).trim();
            // The 1024L multiplier makes this long arithmetic, so 3809980 kB becomes 3901419520
            // bytes without int overflow.
            result = Integer.valueOf(load) * 1024L;

            if ((0 < result) && (cachedTotal < result)) {
                cachedTotal = result;
            }
        } catch (Throwable th) {
            SystemUtils.closeQuietly(reader);
            if (cachedTotal < 0) {
                return 1;
            }
            // On any failure the cached total is returned, which is 0 if nothing was ever read.
            return cachedTotal;
        }

        SystemUtils.closeQuietly(reader);
        return result;
    }

    private static class MemInfoReader {
        private byte[] buffer = new byte[1024];

        private long memTotal = 1024 * 1024 * 1024; // 1G
        private long memFree = 64 * 1024 * 1024;    // 64M
        private long cached = 64 * 1024 * 1024;     // 64M


        private boolean matchesAt(final byte[] buffer, final int bufferSize,
                                  final String key) {
            final int klen = key.length();

            // Match the key text exactly.
            if ((bufferSize + klen) >= buffer.length) {
                return false;
            }

            for (int i = 0; i < klen; i++) {
                if (buffer[bufferSize + i] != key.charAt(i)) {
                    return false;
                }
            }

            return true;
        }

        private long parseMemValue(final byte[] buffer, int bufferSize) {
            // Parse a decimal number terminated by the end of line.
            final int blen = buffer.length;

            while (bufferSize < blen && buffer[bufferSize] != '\n') {
                if (buffer[bufferSize] >= '0' && buffer[bufferSize] <= '9') {
                    int posBegin = bufferSize++;
                    while (bufferSize < blen) {
                        final byte b = buffer[bufferSize];

                        if (b < '0' || b > '9') {
                            break;
                        }

                        bufferSize++;
                    }
                    // The digit run is decoded with a zero high byte per char and scaled from kB
                    // to bytes; no digit before the newline gives 0.
                    final String loadString = new String(buffer, 0, posBegin, bufferSize - posBegin);
                    return Long.parseLong(loadString) * 1024;
                }

                bufferSize++;
            }

            return 0;
        }

        void readMeminfo() {
            FileInputStream memfd = null;

            try {
                // Zeroing first replaces the defaults above, so any field that is not found or not
                // read reports 0.
                memTotal = 0L;
                memFree = 0L;
                cached = 0L;

                memfd = new FileInputStream("/proc/meminfo");
                final int len = memfd.read(buffer);
                final int blen = buffer.length;

                int count = 0;

                // Keys are tested only at offset 0 and just after each newline, since the inner
                // loop skips to the line end, so SwapCached never matches Cached; scanning stops
                // after three matches or at the end of the one read.
                for (int i = 0; i < len && count < 3; i++) {
                    if (matchesAt(buffer, i, "MemTotal")) {
                        i += 8;
                        memTotal = parseMemValue(buffer, i);
                        count++;
                    } else if (matchesAt(buffer, i, "MemFree")) {
                        i += 7;
                        memFree = parseMemValue(buffer, i);
                        count++;
                    } else if (matchesAt(buffer, i, "Cached")) {
                        i += 6;
                        cached = parseMemValue(buffer, i);
                        count++;
                    }

                    while (i < blen && buffer[i] != '\n') {
                        i++;
                    }
                }
            } catch (Exception ex) {
            } finally {
                SystemUtils.closeQuietly(memfd);
            }
        }

        long getMemTotal() {
            return memTotal;
        }

        long getMemFree() {
            return memFree;
        }

        long getCached() {
            return cached;
        }
    }
}
