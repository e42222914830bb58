/*
 * Reports a download's success, or its failure with a message.
 */
package com.jalvavo.newcleaner.applock.module.pendant;

/**
 * Outcome of a file download.
 */
public interface DownloadCallback {
    void onSuccess();

    void onFailure(String message);
}
