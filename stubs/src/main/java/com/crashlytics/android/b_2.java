// Stand-in for Crashlytics (not served), under the obfuscated name the app calls: the kit handed to Fabric.
package com.crashlytics.android;

public class b_2 {
}
