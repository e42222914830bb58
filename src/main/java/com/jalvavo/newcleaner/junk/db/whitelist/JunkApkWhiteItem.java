/*
 * Reads the inherited checked integer as a flag: any nonzero value means checked.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

/** A row of the APK white list. */
public class JunkApkWhiteItem extends WhiteListEntry {
    public boolean isChecked() {
        return checked != 0;
    }
}
