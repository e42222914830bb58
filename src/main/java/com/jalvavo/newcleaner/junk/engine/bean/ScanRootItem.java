package com.jalvavo.newcleaner.junk.engine.bean;

/** A folder a native storage-root scan (NativeCleaner) collects. */
public class ScanRootItem {
}
