// Stand-in for Fabric (not served), under the obfuscated names the app calls: d.a(context, kits...) = Fabric.with.
// Crash reporting is a service that can't be had here: it keeps the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the first call's kits in one shared instance; the context is never read.
 */
public class d {
    private static d singleton;
    private final List<Object> kits;

    private d(List<Object> kits) {
        this.kits = kits;
    }

    public static synchronized d a(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new d(Arrays.asList(kits));
        }
        return singleton;
    }

    public List<Object> getKits() {
        return kits;
    }
}
