/*
 * Starts disabled. handle returns true only when the helper is enabled, the group's status is not
 * 0, and its target's package is a key of the given map.
 */
package com.jalvavo.newcleaner.junk.engine;

import android.content.pm.PackageInfo;

import java.util.Map;

import scanner.engine.JunkScanEngine;

/**
 * When enabled, takes on the groups the engine could not scan (status not 0) of packages the scan
 * knows: their entries are used all the same.
 */
public class SpecialCacheHelper {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean handle(JunkScanEngine.ScanGroup group, Map<String, PackageInfo> packages) {
        // The check stops at the first false condition, so a disabled helper never reads the group
        // or the map.
        return enabled && group.status != 0 && packages.containsKey(group.target.packageName);
    }
}
