/*
 * Three engine callbacks: one after loading, one per changed item with its mode, and one for the
 * pause state.
 */
package com.jalvavo.newcleaner.notifyclean.store;

/**
 * Told by the engine when its stored items are loaded and when one changes.
 */
public interface NotifyListener {
    void onDataLoaded();

    void onChanged(String key, String pkg, int mode);

    void onPauseChanged(boolean paused);
}
