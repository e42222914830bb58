/*
 * Implementations accept an AdRequest and decide when its task runs.
 */
package com.jalvavo.newcleaner.adsdk.request;

/**
 * Takes ad requests and runs their tasks.
 */
public interface RequestHandler {
    void submit(AdRequest request);
}
