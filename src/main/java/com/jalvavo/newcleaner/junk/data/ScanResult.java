package com.jalvavo.newcleaner.junk.data;

/** The result a scan task makes for its caller (ScanTask.createResult). */
public class ScanResult {
}
