/*
 * Counts retry attempts for one request against a limit, 2 by default, which can be set at
 * construction or later.
 */
package com.jalvavo.newcleaner.adsdk.request;

import com.jalvavo.basemodule.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryPolicy {

    private final static String LOG_TAG="ultra_adsdk";

    private static final int DEFAULT_RETRY_LIMIT = 2;
    private int maxRetries = DEFAULT_RETRY_LIMIT;

    private AtomicInteger retryCount = new AtomicInteger(0);
    private long deadline;

    public RetryPolicy() {

    }

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public long getDeadline(){
        return deadline;

    }

    public int getRetryCount(){
        return retryCount.get();
    }

    /**
     * 每次调用都会计入一次重试，未超过上限时返回true
     */
    public boolean shouldRetry() {
        // Every call uses up an attempt, even when the caller then declines to retry; with a limit
        // of 2, successive calls return true, true, false.
        int count = retryCount.incrementAndGet();
        Logger.debug(LOG_TAG,"retry count=" + count);
        return count <= maxRetries;
    }
}
