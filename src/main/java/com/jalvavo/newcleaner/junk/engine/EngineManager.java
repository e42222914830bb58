/*
 * One process-wide instance that makes each route type's RouteFilter on its first request and
 * returns that same filter afterwards.
 */
package com.jalvavo.newcleaner.junk.engine;

import android.util.SparseArray;

import com.jalvavo.newcleaner.junk.engine.filter.RouteFilter;

/** The engine's shared parts: one route filter per route type. */
public class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();
    private final SparseArray<RouteFilter> routeFilters = new SparseArray<>();

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for a new type get one shared filter. Filters are never
     * removed, so the map only grows with the number of types used.
     */
    public synchronized RouteFilter getRouteFilter(int type) {
        RouteFilter filter = routeFilters.get(type);
        if (filter == null) {
            filter = new RouteFilter(type);
            routeFilters.put(type, filter);
        }
        return filter;
    }
}
