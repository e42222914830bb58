package com.jalvavo.newcleaner.junk.natv;

/** Keeps paths out of a native clean (NativeCleaner). */
public interface CleanFilter {
}
