/*
 * Two public mutable String fields, both null until assigned.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/** A path as a rule names it, and the real path it stands for on this device. */
public class ParcelablePathInfo {
    public String path;
    public String realPath;
}
