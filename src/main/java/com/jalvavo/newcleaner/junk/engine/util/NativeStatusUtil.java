/*
 * Reports the state of the native library as a constant: getStatus always returns NOT_LOADED.
 */
package com.jalvavo.newcleaner.junk.engine.util;

/** The state of the engine's native library. */
public class NativeStatusUtil {
    public static final int NOT_LOADED = 0;

    /** NOT_LOADED: the app loads no native library. */
    public static int getStatus() {
        return NOT_LOADED;
    }
}
