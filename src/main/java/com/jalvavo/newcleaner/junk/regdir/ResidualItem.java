/*
 * Groups the data types of a local residual lookup; PackageData is a plain mutable holder filled
 * in by other code.
 */
package com.jalvavo.newcleaner.junk.regdir;

import java.util.ArrayList;

import cleaner.data.entry.SubDir;

/** A leftover lookup in the local residual database. */
public class ResidualItem {
    /** The package looked up (JunkEntry.extra) and what its route gives. */
    public static class PackageData {
        public String packageName;
        /** Group 1 of the route's regex in the package name. */
        public String matchedPart;
        /** The route's folders, relative to the storage root. */
        public ArrayList<SubDir> subDirs;
    }
}
