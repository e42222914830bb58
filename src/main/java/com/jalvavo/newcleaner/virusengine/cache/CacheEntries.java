/*
 * Key-value contract shared by the memory and database stores. CacheEntry is the one record that
 * both stores keep and that the filters inspect.
 */
package com.jalvavo.newcleaner.virusengine.cache;

/**
 * A store of verdicts by cache key.
 */
public interface CacheEntries {

    CacheEntry get(String key);

    void put(String key, CacheEntry entry);

    /**
     * One stored verdict. resultType 1 local, 2 cloud; typeValue is the risk level (0 virus,
     * 2 risk, -10001 safe); cacheType -1 marks a verdict made without the cloud.
     */
    class CacheEntry {
        public String key;
        public String id;
        public String path;
        /**
         * AppVersionFilter compares this against the apk's current md5.
         */
        public String md5;
        public String packageName;
        public String appName;
        /**
         * Epoch milliseconds as text; FreshTimeFilter treats a value that does not parse as stale.
         */
        public String scanTime;
        /**
         * A validity in milliseconds as text; zero, a negative value or text that does not parse
         * sets no cloud limit.
         */
        public String cacheTime;
        public int resultType;
        public int virusState;
        public int cacheType;
        public int cacheState;
        public int typeValue;
        public String description;
        public String typeDes;
        public String typeKey;
        public String result;
        public String resultDes;

        @Override
        public String toString() {
            // Only a subset of the fields is printed.
            return "CacheEntry{" + key + ", " + packageName + ", virusState=" + virusState + ", typeValue=" + typeValue
                    + ", cacheType=" + cacheType + ", scanTime=" + scanTime + ", cacheTime=" + cacheTime + '}';
        }
    }
}
