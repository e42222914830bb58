/*
 * Implementations answer true once the walk should stop early.
 */
package com.jalvavo.newcleaner.junk.engine;

/** Asked by a long file walk whether to stop. */
public interface CancelChecker {
    boolean isCancelled();
}
