/*
 * One shared instance. queryResult wraps the engine core's current result list in a new
 * ProcessResult on each call, and only for QUERY_STD_JUNK.
 */
package com.jalvavo.newcleaner.junk.data;

import com.jalvavo.newcleaner.junk.engine.cache.JunkEngineCore;

/** Access to the kept results of the junk scans. */
public class JunkManager {
    /** The standard junk scan (JunkCacheScanner's scan flag). */
    public static final int QUERY_STD_JUNK = 1;
    private static final JunkManager INSTANCE = new JunkManager();

    public static JunkManager getInstance() {
        return INSTANCE;
    }

    /** The results of the scan of the given type, or null for an unknown type. */
    public Object queryResult(int type) {
        if (type == QUERY_STD_JUNK) {
            // ProcessResult keeps the list it is given without copying it, so its removals act on
            // whatever list getScanResults returned.
            return new ProcessResult(JunkEngineCore.getInstance().getScanResults());
        }
        return null;
    }
}
