// Stand-in for DU ads' AdStats (the DU SDK is not served): counts the reported shows and clicks.
package com.duapps.ad.stats;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class AdStats {
    private static final AtomicInteger clicks = new AtomicInteger();
    private static final AtomicInteger shows = new AtomicInteger();

    public static void reportClick(Context context, int position, String trackingId) {
        clicks.incrementAndGet();
    }

    public static void reportShow(Context context, int position, String trackingId) {
        shows.incrementAndGet();
    }
}
