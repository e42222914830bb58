/*
 * Decides whether a stored offer has expired by passing its create_time to the database check; a
 * NumberFormatException from that check counts as expired.
 */
package com.evdador.sdk;

import android.content.Context;

/**
 * An offer is expired once it is older than the cache time ("pg_ct" hours).
 */
class AdCacheChecker {
    static boolean isExpired(Context context, HotServerAdEntity entity) {
        try {
            return AdDatabase.getInstance(context).isExpired(context, entity.getCreate_time());
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
