/*
 * Checks that the ad SDK's init writes device info to CacheStore and empties a stored log set
 * whose only entry is eight days old. It waits out the init already begun at application start,
 * seeds the log set, calls init again, then polls the store until the set reads empty.
 */
package com.evdador.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ADSDKTest {

    @Test
    public void initCachesDeviceInfoAndDropsExpiredLogs() throws Exception {
        // MyApplication.onCreate has called ADSDK.getInstance(ctx).init(); let that run finish
        Context context = ADSDK.getInstance(RuntimeEnvironment.getApplication()).getContext();
        Thread.sleep(300);

        HttpCacheEntity old = new HttpCacheEntity();
        old.url = "http://localhost:9/old";
        // 8L * 24 * 60 * 60 * 1000 is 691,200,000 ms, so the entry counts as created eight days
        // before now; the L keeps the product in long arithmetic.
        old.createTime = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        Set<HttpCacheEntity> logs = new HashSet<>();
        logs.add(old);
        CacheStore.saveObject(context, "mobi_log_lite", logs);
        ADSDK.getInstance(context).init();
        // Polls every 10 ms for at most 500 rounds, about five seconds, and stops as soon as the
        // set reads empty; the assertion below fails if it never does.
        for (int i = 0; i < 500 && !((Set<?>) CacheStore.readObject(context, "mobi_log_lite")).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(((Set<?>) CacheStore.readObject(context, "mobi_log_lite")).isEmpty());
        assertNotNull(CacheStore.readObject(context, "mobi_device"));
    }
}
