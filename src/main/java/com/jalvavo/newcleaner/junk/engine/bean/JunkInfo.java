/*
 * Only holds the nested enum that JunkItem uses to mark folder or file items.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/** Kinds of junk a scan finds. */
public class JunkInfo {
    /** Whether a junk item is a folder or a list of files. */
    public enum JunkCategory {
        Folder, File
    }
}
