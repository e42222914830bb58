/*
 * Holds a fixed set of package names in one shared list; getAppList hands out that same instance,
 * not a copy.
 */
package com.jalvavo.newcleaner.applock.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Apps whose install prompts the app lock offer: payment, banking, messaging and photo vault apps.
 */
public class HypersensitiveApps {

    /**
     * Arrays.asList is fixed-size: add and remove throw UnsupportedOperationException, while set
     * would change the list for every caller.
     */
    private static final List<String> APPS = Arrays.asList(
            "com.whatsapp", "com.facebook.orca", "com.facebook.katana", "com.instagram.android",
            "com.snapchat.android", "org.telegram.messenger", "com.tencent.mm", "com.viber.voip",
            "jp.naver.line.android", "com.paypal.android.p2pmobile", "com.google.android.apps.walletnfcrel",
            "com.venmo", "com.squareup.cash", "com.tinder", "com.bumble.app", "com.google.android.gm",
            "com.google.android.apps.photos", "com.dropbox.android", "com.skype.raider");

    public static List<String> getAppList() {
        return APPS;
    }
}
