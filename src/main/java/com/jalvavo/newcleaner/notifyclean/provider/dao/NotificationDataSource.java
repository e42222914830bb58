/*
 * Declares deletion by map key, by package or of everything, an insert-or-update that takes an
 * untyped Object, and a cursor over all stored rows.
 */
package com.jalvavo.newcleaner.notifyclean.provider.dao;

import android.database.Cursor;

/**
 * Storage of the intercepted notifications (table main_list).
 */
public interface NotificationDataSource {
    int deleteByMapKey(String key);

    int deleteAll();

    int deleteByPkgName(String pkgName);

    int insertOrUpdate(Object object);

    Cursor queryAll();
}
