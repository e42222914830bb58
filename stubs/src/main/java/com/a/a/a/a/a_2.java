// Stand-in for the Samsung Pass SDK (vendor jar, not served): Spass under the obfuscated name the
// app calls. This machine has no Samsung Pass, so initialising reports it unsupported.
package com.a.a.a.a;

import android.content.Context;

public class a_2 {

    /** initialize */
    public void a(Context context) throws com.a.a.a.b_2 {
        throw new com.a.a.a.b_2("Samsung Pass is not supported on this device");
    }

    /** isFeatureEnabled(type): no feature is present. */
    public boolean a(int type) {
        return false;
    }
}
