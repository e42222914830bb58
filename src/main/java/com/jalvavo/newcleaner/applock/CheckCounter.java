package com.jalvavo.newcleaner.applock;

import com.jalvavo.newcleaner.applock.module.stats.AppCountStats;

/**
 * Locked and lockable app counts: the app list's AppCountStats under the name the status check uses.
 */
public class CheckCounter extends AppCountStats {
}
