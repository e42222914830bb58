/*
 * Progress listener that ignores every update; ProgressListener uses it as its shared default.
 */
package com.evdador.sdk;

final class NoOpProgressListener implements ProgressListener {
    @Override
    public void onProgress(long loadedBytes, long totalBytes) {
    }
}
