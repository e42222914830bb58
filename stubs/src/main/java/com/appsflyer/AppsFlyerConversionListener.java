// Stand-in for AppsFlyer (not served): the conversion listener under the obfuscated names the app implements:
// a(Map) = onInstallConversionDataLoaded, a(String) = onInstallConversionFailure,
// b(String) = onAttributionFailure, b(Map) = onAppOpenAttribution.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void a(Map<String, String> conversionData);

    void a(String errorMessage);

    void b(String errorMessage);

    void b(Map<String, String> attributionData);
}
