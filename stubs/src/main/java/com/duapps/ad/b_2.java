// Stand-in for DU ads' error type (obfuscated name b_2; the DU SDK is not served): a() is the code.
package com.duapps.ad;

public class b_2 {
    /** No fill. */
    public static final b_2 k = new b_2(1001);
    /** Invalid state. */
    public static final b_2 n = new b_2(2001);

    private final int code;

    public b_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
