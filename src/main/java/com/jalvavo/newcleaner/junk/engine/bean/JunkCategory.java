/*
 * An immutable triple whose three final fields are set once by the constructor, so a category
 * cannot change after creation.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/** A junk category's name, size and flag, from which the scan's JunkGroups are made. */
public class JunkCategory {
    public final String name;
    public final long size;
    public final int flag;

    public JunkCategory(String name, long size, int flag) {
        this.name = name;
        this.size = size;
        this.flag = flag;
    }
}
