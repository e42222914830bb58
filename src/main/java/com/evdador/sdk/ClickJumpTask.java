/*
 * Immutable value that pairs a context with the package whose click is to be reported; it has no
 * behavior of its own.
 */
package com.evdador.sdk;

import android.content.Context;

/**
 * A click on an offer to be reported (by RequestStarter) for a package.
 */
class ClickJumpTask {
    final Context context;
    final String packageName;

    ClickJumpTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
