/*
 * Callback for byte-progress reports, with one shared no-op instance.
 */
package com.evdador.sdk;

interface ProgressListener {

    ProgressListener NO_OP_LISTENER = new NoOpProgressListener();

    void onProgress(long loadedBytes, long totalBytes);
}
