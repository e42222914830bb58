/*
 * Generic over the row type; the whole list is handed over once loading ends.
 */
package com.jalvavo.newcleaner.applock.module.lock.core;

import java.util.List;

/**
 * Receives the loaded app list on the main thread.
 */
public interface AppLoadCallback<T> {
    void onAppsLoaded(List<T> apps);
}
