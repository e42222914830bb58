/*
 * Two-method contract: one query for the update status and one selection-change notice.
 */
package com.jalvavo.newcleaner.notifyclean.store;

/**
 * The list screen's state as its parts read it.
 */
public interface NotifyListCallback {
    boolean isAllUpdated();

    void onSelectionChanged(boolean selected);
}
