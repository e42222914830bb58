/*
 * Adds getKey, which returns the inherited process name unchanged, so the key and the process name
 * are the same column.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

/** A row of the app cache white list. */
public class CacheRecordEntity extends WhiteListEntry {
    /** The row's process_name: a package, or "package:folder path" for one folder. */
    public String getKey() {
        return getProcessName();
    }
}
