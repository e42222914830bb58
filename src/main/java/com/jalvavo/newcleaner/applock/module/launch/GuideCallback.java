package com.jalvavo.newcleaner.applock.module.launch;

/**
 * Marks the first-setup guide screen.
 */
public interface GuideCallback {
}
