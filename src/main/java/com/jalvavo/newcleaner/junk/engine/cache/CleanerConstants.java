/*
 * Groups int constants. The CacheType numbers 1 to 8 are the junk type a JunkItem or JunkScanItem
 * carries, and a type of 0 matches none of them.
 */
package com.jalvavo.newcleaner.junk.engine.cache;

public class CleanerConstants {
    /** The kinds of junk the engine finds (a scan item's junk type). */
    public static class CacheType {
        public static final int SDCACHE = 1;
        public static final int USELESSTHUMBNAIL = 2;
        public static final int RESIDUAL = 3;
        public static final int AD = 4;
        public static final int APK = 5;
        public static final int TEMPFILE = 6;
        public static final int MEMORY = 7;
        /** App cache found outside the app's own cache folder. */
        public static final int SDCACHE_ADV = 8;
    }
}
