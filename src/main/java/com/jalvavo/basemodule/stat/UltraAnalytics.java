/*
 * Sends named events with string parameters to Firebase Analytics and also writes each event to
 * the warn log under its own tag. init must run first: it fetches the Firebase instance and sets
 * the device's ANDROID_ID as the user id. Until the instance is set, events are only written to
 * the log.
 */
package com.jalvavo.basemodule.stat;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.jalvavo.basemodule.log.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UltraAnalytics {
    private static final String TAG = "UltraAnaltyticsImpl";
    private static FirebaseAnalytics firebase = null;

    public static void init(Context context) {
        try {
            // If getInstance throws, firebase stays null and later events are only logged; a
            // failure in setUserId leaves the instance set.
            firebase = FirebaseAnalytics.getInstance(context);

            firebase.setUserId(androidId(context));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String androidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes the empty string instead of null.
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    private static void logEventInternal(String eventName, Map<String, String> params) {
        if (firebase != null) {
            Bundle bundle = new Bundle();
            // Each map entry becomes a string value in the Bundle; with null params the event is
            // sent with an empty bundle.
            if (null != params) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    bundle.putString(key, params.get(key));
                }
            }

            firebase.logEvent(eventName, bundle);
        }
    }

    public static void logEvent(String eventName, Map<String, String> params) {

        // Logging comes before the Firebase check, so events are logged even before init.
        Logger.forTag(TAG).warn(eventName + " params = " + params);

        logEventInternal(eventName, params);
    }

    public static void logEvent(String eventName) {
        Logger.forTag(TAG).warn(eventName);

        logEventInternal(eventName, null);
    }

    public static void logEventWithValue(String eventName, String key, Integer value) {
        // A null event name sends nothing; otherwise a one-entry map holding the value as a string
        // is sent through logEvent.
        if (eventName == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(key, value.toString());

        logEvent(eventName, params);
    }

    /**
     * Returns a builder that holds only the event name.
     */
    public static EventBuilder newEvent(@NonNull final String eventName) {
        return new EventBuilder().setEventName(eventName);
    }

    public static class EventBuilder {
        private String eventName;
        private HashMap<String, String> params;

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public String getEventName() {
            return eventName;
        }

        @Deprecated
        public void send() {
            sendWithOptions(true, true);
        }

        public EventBuilder addParam(String key, String value) {
            return this;
        }

        public EventBuilder put(String key, String value) { return addParam(key, value); }

        public EventBuilder addProperty(String key, String value) { return addParam(key, value); }

        public void report() { send(); }

        @Deprecated
        public void sendWithOptions(boolean logUmeng, boolean forward) {
        }
    }

}
