package com.jalvavo.newcleaner.junk.engine;

/** Chooses among the paths a scan could take (CacheScanTask keeps one; it asks it nothing yet). */
public class PathSelector {
}
