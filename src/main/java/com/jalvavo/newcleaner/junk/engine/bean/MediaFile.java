/*
 * Holds one byte count, exposed read-only through getSize.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/** A cleaned-item payload of the engine's event 16, carrying its size in bytes. */
public class MediaFile {
    private long size;

    public long getSize() {
        return size;
    }
}
