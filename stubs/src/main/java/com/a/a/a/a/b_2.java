// Stand-in for the Samsung Pass SDK (vendor jar, not served): SpassFingerprint under the obfuscated
// names the app calls. No Samsung fingerprint sensor: nothing is registered and identify is refused.
package com.a.a.a.a;

import android.content.Context;

public class b_2 {

    /** IdentifyListener: b(int) finished, b() ready, c() started, d() completed. */
    public interface a_2 {
        void b(int status);

        void b();

        void c();

        void d();
    }

    public b_2(Context context) {
    }

    /** startIdentify */
    public void a(a_2 listener) {
        throw new UnsupportedOperationException("Samsung Pass is not supported on this device");
    }

    /** cancelIdentify */
    public void b() {
    }

    /** hasRegisteredFinger */
    public boolean c() {
        return false;
    }

    /** getIdentifiedFingerprintIndex */
    public int d() {
        throw new IllegalStateException("no fingerprint identified");
    }

    /** getGuideForPoorQuality */
    public String j() {
        return null;
    }
}
