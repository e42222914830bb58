/*
 * Implemented by code that wants running updates while a size is being measured.
 */
package com.jalvavo.newcleaner.junk.engine;

/** Hears the bytes a measure counts as it goes. */
public interface SizeProgressCallback {
    void onProgress(int progress);
}
