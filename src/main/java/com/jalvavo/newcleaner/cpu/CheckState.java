/*
 * Plain mutable holder with no logic; item links the row back to the scanned JunkItem it
 * describes.
 */
package com.jalvavo.newcleaner.cpu;

import com.jalvavo.newcleaner.boost.JunkItem;

/**
 * Check box state of one app in the CPU cooler list. specialType: 1 weather, 2 clock, 3 contacts,
 * 4 kept (foreground, system or keep type); 0 for an app that can be stopped.
 */
public class CheckState {
    public boolean checked;
    public boolean cleanable;
    public int specialType;
    public JunkItem item;
}
