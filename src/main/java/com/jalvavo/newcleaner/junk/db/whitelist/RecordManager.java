/*
 * Both checks build a new CacheWhiteListDao on each call and look up one key: for a rule, "rule:"
 * plus its id (rule 42 becomes "rule:42"), or for a folder, the path exactly as given.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

/**
 * The app cache white list (CacheWhiteList) by rule and by folder: a row "rule:ID" keeps the
 * finds of cache rule ID, a row holding a folder's path keeps that folder.
 */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** @param standardCache unused: rules are listed alike for all caches */
    public boolean isRuleWhitelisted(int ruleId, boolean standardCache) {
        return new CacheWhiteListDao().isWhiteListed("rule:" + ruleId);
    }

    /** @param standardCache unused: folders are listed alike for all caches */
    public boolean isPathWhitelisted(String path, boolean standardCache) {
        // The path is matched as given, so it must be written exactly as the row stores it.
        return new CacheWhiteListDao().isWhiteListed(path);
    }
}
