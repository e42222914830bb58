/*
 * Mutable pair of a tag name and its integer value, set and read directly.
 */
package com.jalvavo.newcleaner.junk.utils;

/** A mark a process provider puts on a process (such as "UnuesdSvc" or "AbnormalMem") with its value. */
public class ProcessTag {
    public String name;
    public int value;
}
