/*
 * One step of the process scan; each implementation changes the given item in place.
 */
package com.jalvavo.newcleaner.junk.data;

/** Adds what it knows about a running process to its ProcessItem. */
public interface ProcessProvider {
    void fill(ProcessItem item);
}
