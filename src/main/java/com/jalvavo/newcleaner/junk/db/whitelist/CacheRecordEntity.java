package com.jalvavo.newcleaner.junk.db.whitelist;

/** A row of the app cache white list. */
public class CacheRecordEntity extends WhiteListEntry {
}
