// Stand-in for Play services tasks: OnCompleteListener (not served), under the obfuscated name the app calls.
package com.google.android.gms.g;

public interface b_2<T> {
    /** onComplete */
    void a(g<T> task);
}
