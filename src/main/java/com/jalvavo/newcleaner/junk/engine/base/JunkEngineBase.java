/*
 * Subclasses define reset to put their fields back to their starting values.
 */
package com.jalvavo.newcleaner.junk.engine.base;

/** Base of the engine's state objects, which can be reset to their start values. */
public abstract class JunkEngineBase {
    public abstract void reset();
}
