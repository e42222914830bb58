/*
 * Keeps one process-wide map from package name to Interception, created lazily and guarded by the
 * instance lock.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import com.jalvavo.newcleaner.notifyclean.util.Interception;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory state of the per-app interception rows, keyed by package, so a reload of the manage
 * screen keeps the user's changes.
 */
public class InterceptionRegistry {
    private static InterceptionRegistry instance;
    private final Map<String, Interception> interceptions = new HashMap<>();

    public static synchronized InterceptionRegistry getInstance() {
        if (instance == null) {
            instance = new InterceptionRegistry();
        }
        return instance;
    }

    /**
     * Returns the map itself, not a copy, so callers see every later put.
     */
    public synchronized Map<String, Interception> getInterceptions() {
        return interceptions;
    }

    /**
     * Replaces any existing entry for the same package, exactly as update() does.
     */
    public synchronized void addInterception(Interception interception) {
        interceptions.put(interception.packageName, interception);
    }

    public synchronized void update(Interception interception) {
        interceptions.put(interception.packageName, interception);
    }
}
