/*
 * Holds a fixed list of package names; nothing here checks whether they are installed.
 */
package com.jalvavo.newcleaner.applock.common;

import java.util.Arrays;
import java.util.List;

/**
 * Apps suggested for locking at first setup: messaging, social, mail, gallery and payment apps.
 */
public class RecommendedApps {

    private static final String[] PACKAGES = {
            "com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.instagram.android",
            "com.snapchat.android", "com.twitter.android", "org.telegram.messenger", "com.tencent.mm",
            "com.viber.voip", "jp.naver.line.android", "com.skype.raider", "com.google.android.gm",
            "com.android.email", "com.google.android.apps.photos", "com.android.gallery3d",
            "com.sec.android.gallery3d", "com.android.mms", "com.google.android.apps.messaging",
            "com.android.contacts", "com.google.android.contacts", "com.paypal.android.p2pmobile",
            "com.android.settings", "com.android.vending"
    };

    public static List<String> getPackages() {
        // Arrays.asList gives a fixed-size view of the array, so calling add or remove on the
        // result throws UnsupportedOperationException.
        return Arrays.asList(PACKAGES);
    }
}
