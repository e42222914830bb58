/*
 * One verdict: a category code plus the threat's name, kind and description key.
 */
package com.jalvavo.newcleaner.virusengine.modle;

/**
 * Category 0 safe, 1 virus, 2 unknown. Type is the kind of threat, VirusDesc the key of its
 * description.
 */
public class ResponseResultModle {
    public int Category;
    public String VirusName;
    public int Type;
    public String VirusDesc;
}
