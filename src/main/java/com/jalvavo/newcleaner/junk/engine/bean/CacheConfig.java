/*
 * Stores seven flags, all false until a setter runs. The setters use the screen's category names
 * and the isInclude getters answer in the engine's terms. Two of them cross over: scanAppCache is
 * read back as isIncludeSystemCache, and scanSystemCache as isIncludeMedia.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/**
 * Which junk categories a scan covers.
 */
public class CacheConfig {
    /**
     * Each field backs one setter and one getter; for example scanAdJunk is read as isIncludeAds
     * and scanLeftover as isIncludeResidual.
     */
    private boolean scanAppCache;
    private boolean scanLeftover;
    private boolean scanAdJunk;
    private boolean scanApk;
    private boolean scanSystemCache;
    private boolean scanMemoryCache;
    private boolean fastMode;

    public void setScanAppCache(boolean scan) {
        scanAppCache = scan;
    }

    public void setScanLeftover(boolean scan) {
        scanLeftover = scan;
    }

    public void setScanAdJunk(boolean scan) {
        scanAdJunk = scan;
    }

    public void setScanApk(boolean scan) {
        scanApk = scan;
    }

    public void setScanSystemCache(boolean scan) {
        scanSystemCache = scan;
    }

    public void setScanMemoryCache(boolean scan) {
        scanMemoryCache = scan;
    }

    /** Fast mode ends the scan after the memory category; no caller sets it. */
    public boolean isFastMode() {
        return fastMode;
    }

    /** The engine's "system cache" is the apps' caches (category 0). */
    public boolean isIncludeSystemCache() {
        return scanAppCache;
    }

    public boolean isIncludeResidual() {
        return scanLeftover;
    }

    public boolean isIncludeApk() {
        return scanApk;
    }

    public boolean isIncludeAds() {
        return scanAdJunk;
    }

    public boolean isIncludeMemory() {
        return scanMemoryCache;
    }

    /** The engine's "media" scan is the temporary and thumbnail files (category 4). */
    public boolean isIncludeMedia() {
        return scanSystemCache;
    }

    /**
     * Always false: no field or setter backs it, so large files are never included through this
     * class.
     */
    public boolean isIncludeLargeFiles() {
        return false;
    }
}
