/*
 * Each subclass runs one check and reports it as a BugInfo.
 */
package com.jalvavo.newcleaner.virusengine.scanresult;

import com.jalvavo.newcleaner.virusengine.entry.BugInfo;

/**
 * One check of the system's state for the bug scan.
 */
public abstract class BugCheck {
    public abstract BugInfo detect();
}
