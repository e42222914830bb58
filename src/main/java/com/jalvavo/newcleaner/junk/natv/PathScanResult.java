package com.jalvavo.newcleaner.junk.natv;

/** What a native path scan (NativeCleaner) returns. */
public class PathScanResult {
}
