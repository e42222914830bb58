/*
 * Contract for a keyed store of notification info items, covering lookup, marking as read,
 * removal, clearing, reloading, a count limit and a status value.
 */
package com.jalvavo.newcleaner.notifyclean.store;

import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;

public interface NotifyInfoStore {
    void markRead(String key);

    void setCountLimit(int countMax);

    void removeByKey(String key);

    NtInfoItem getInfoItem(String key);

    // ================== 控制 ==================

    void clearAll();

    void reload();

    void setStatus(int all);
}
