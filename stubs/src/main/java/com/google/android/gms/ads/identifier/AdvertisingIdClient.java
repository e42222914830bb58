// Stand-in for Play services' AdvertisingIdClient (not served). There is no Play services here:
// like the real client without it, the lookup throws, and callers fall back to their own way.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * Play services rejects calls made on the main thread; this never does.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
