package com.jalvavo.newcleaner.junk.engine.bean;

/**
 * A piece of junk the engine found: its size in bytes and its CleanerConstants.CacheType.
 */
public class JunkItem {
    protected long size;
    protected int type;

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }
}
