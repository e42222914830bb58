/*
 * Behaves the same as its parent and adds a static helper that starts it with an explicit intent.
 */
package com.jalvavo.newcleaner.applock.daemon;

import android.content.Context;
import android.content.Intent;

/**
 * Companion of PrivacyService before API 21, as DaemonServiceLN.
 */
public class DaemonServiceLP extends DaemonServiceLN {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonServiceLP.class));
    }
}
