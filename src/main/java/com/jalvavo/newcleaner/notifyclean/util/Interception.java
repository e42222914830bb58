/*
 * A mutable row holder with public fields. One constructor builds an app row from a package name
 * and the other a header row from a type; all other fields keep their defaults (false, null, 0).
 */
package com.jalvavo.newcleaner.notifyclean.util;

/**
 * A row of the per-app allow/block screen. type 1 and 2 are the two header rows; any other type is
 * an app row, where checked means its notifications are blocked (cleaned).
 */
public class Interception {
    public int type;
    public String packageName;
    public String label;
    public boolean checked;
    public boolean defaultChecked;
    public boolean isRemoved;
    public boolean isSystemApp;
    public boolean lowPriority;
    public boolean changed;

    public Interception(String packageName) {
        this.packageName = packageName;
    }

    public Interception(int type) {
        this.type = type;
    }
}
