// Stand-in for Firebase core (FirebaseApp, not served), under the obfuscated name the app calls:
// b(context) = FirebaseApp.initializeApp, which keeps the application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class b_2 {
    private static b_2 instance;
    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    /**
     * Always succeeds here; FirebaseApp.initializeApp returns null when the app's resources hold
     * no Firebase options.
     */
    public static synchronized b_2 b(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    /** The initialized app; throws like FirebaseApp.getInstance when initializeApp has not run. */
    public static synchronized b_2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
