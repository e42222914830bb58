// Stand-in for the Samsung Pass SDK (vendor jar, not served): SsdkUnsupportedException under the
// obfuscated name the app calls. Thrown when the device has no Samsung Pass.
package com.a.a.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
