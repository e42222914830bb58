/*
 * Groups a validity and the scanner's verdict block into one record.
 */
package com.jalvavo.newcleaner.virusengine.modle;

/**
 * The cloud's cached verdict on one app. CacheTime is in seconds.
 */
public class ResponseCloudCacheModle {
    public long CacheTime;
    public ResponseMcAfeeModle McAfee;
}
