// Stand-in for Firebase Remote Config (FirebaseRemoteConfig, not served), under the obfuscated names the app calls.
// There is no config server: a fetch completes with no new values, so every getter answers from the defaults
// set from the app's XML (setDefaults = a(xmlRes)), parsed from the <entry><key/><value/></entry> list.
package com.google.firebase.i;

import android.content.res.XmlResourceParser;

import com.google.android.gms.g.g;
import com.google.firebase.b_2;

import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static a_2 instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private f settings = new f.a_2().a();

    /** getInstance */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** setConfigSettings */
    public void a(f configSettings) {
        // Stored but never read, so developer mode changes nothing here.
        settings = configSettings;
    }

    /** setDefaults from an XML resource of the app. */
    public void a(int xmlRes) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = b_2.getInstance().getApplicationContext().getResources().getXml(xmlRes);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Remote Config's own defaults parser logs such errors instead of throwing.
            throw new IllegalArgumentException("Cannot read remote config defaults", e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(values);
        }
    }

    /** fetch: no server answers, so the fetch succeeds with no new values. */
    public g<Void> a(long cacheExpirationSeconds) {
        // Ignores the expiry, completes at once and copies active into fetched, so a following b()
        // returns false.
        g<Void> task = new g<>();
        synchronized (this) {
            fetched.clear();
            fetched.putAll(active);
        }
        task.setResult(null);
        return task;
    }

    /** activateFetched: true when the fetched values differ from the active ones. */
    public synchronized boolean b() {
        if (fetched.equals(active)) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        return true;
    }

    private synchronized String value(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.get(key);
    }

    /** getString */
    public String c(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    /** getBoolean */
    public boolean d(String key) {
        // Accepts only true, 1, yes and on; Remote Config's getBoolean also accepts t and y.
        String v = c(key).toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }

    /** getLong */
    public long a(String key) {
        try {
            return Long.parseLong(c(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** getDouble */
    public double e(String key) {
        try {
            return Double.parseDouble(c(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** getByteArray */
    public byte[] b(String key) {
        return c(key).getBytes(Charset.forName("UTF-8"));
    }
}
