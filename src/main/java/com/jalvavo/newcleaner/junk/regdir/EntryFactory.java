/*
 * Builds a bare JunkEntry whose extra slot holds a PackageData with only the package name set;
 * matchedPart and subDirs stay null.
 */
package com.jalvavo.newcleaner.junk.regdir;

import android.text.TextUtils;

import cleaner.data.entry.JunkEntry;

/** Entries for RegularDirRouter.loadRegularDirs. */
public class EntryFactory {
    /**
     * An entry for the package, or null for an empty name. The language is the one the router
     * reads the entry's texts in; the entry itself does not hold it.
     */
    public static JunkEntry create(String packageName, String lang) {
        // TextUtils.isEmpty treats null and "" alike, so both give a null entry.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        JunkEntry entry = new JunkEntry();
        ResidualItem.PackageData data = new ResidualItem.PackageData();
        data.packageName = packageName;
        entry.extra = data;
        return entry;
    }
}
