// Stand-in for AppsFlyer (not served), under the obfuscated names the app calls: c() = getInstance,
// e(id) = setAndroidIdData, a(key, listener, context) = init, a(application) = startTracking.
// Attribution is a service that can't be had here: starting to track reports that no conversion data came.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String androidId;
    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean tracking;

    public static AppsFlyerLib c() {
        return instance;
    }

    public void e(String id) {
        androidId = id;
    }

    public AppsFlyerLib a(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void a(Application application) {
        if (tracking) {
            return;
        }
        tracking = true;
        if (listener != null) {
            listener.a("no attribution service on this device");
        }
    }
}
