/*
 * Calls android.os.SystemProperties.get by reflection through DeviceInfoCollector, and only logs a
 * reflection failure at debug level. Both a failure and an empty answer fall through to
 * System.getProperty.
 */
package com.evdador.sdk;

/**
 * Reads an Android system property (android.os.SystemProperties), else a Java one; "" if unset.
 */
class SystemPropertyReader {
    static String get(String key) {
        try {
            Object value = DeviceInfoCollector.invokeStaticByName("android.os.SystemProperties", "get",
                    new Class[]{String.class}, key);
            if (value != null && !value.toString().isEmpty()) return value.toString();
        } catch (Exception e) {
            Logger.logDebug("system property " + key + ": " + e);
        }
        return System.getProperty(key, "");
    }
}
