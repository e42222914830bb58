/*
 * Checks route ids against one FilterConfig section, whose name is built once from the type in the
 * constructor.
 */
package com.jalvavo.newcleaner.junk.engine.filter;

import com.jalvavo.newcleaner.junk.engine.FilterConfig;

/** Residual routes left out of the leftover scan: the route ids in section "route_TYPE" of FilterConfig. */
public class RouteFilter {
    private final String section;

    public RouteFilter(int type) {
        section = "route_" + type;
    }

    /** Nothing to load: FilterConfig is read at each check. */
    public void load() {
    }

    public boolean isFiltered(int routeId) {
        // Type 3 and id 12 look up key "12" in section "route_3".
        return FilterConfig.getInstance().isFiltered(section, String.valueOf(routeId));
    }
}
