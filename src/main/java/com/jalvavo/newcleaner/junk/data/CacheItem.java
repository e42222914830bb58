package com.jalvavo.newcleaner.junk.data;

/** An item of the scan cache, also a cleaned-item payload of the engine's event 16. */
public class CacheItem {
    private String key;
    private long cacheSize;
    private String appName;

    public String getKey() {
        return key;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public String getAppName() {
        return appName;
    }
}
