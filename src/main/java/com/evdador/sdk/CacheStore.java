/*
 * Persists objects with Java serialization, in files named "mobi_" plus the given name inside the
 * app's files folder. Reads, writes and deletes share one class-wide lock, so within this process
 * a read never overlaps a write. Errors are logged and become a null read or a skipped write; none
 * is thrown. getLogUrl only joins a host with the log path.
 */
package com.evdador.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept as files under the app's files folder, one per name.
 */
class CacheStore {
    /** Path of the SDK's log endpoint on the offer server. */
    private static final String LOG_PATH = "/sdk/log";

    private static File file(Context context, String name) {
        return new File(context.getFilesDir(), "mobi_" + name);
    }

    static synchronized Object readObject(Context context, String name) {
        File f = file(context, name);
        // A missing file reads as null, the same result as a corrupt or unreadable one.
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.logError("read cache " + name + ": " + e);
            return null;
        }
    }

    static synchronized void saveObject(Context context, String name, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            Logger.logError("save cache " + name + ": " + e);
        }
    }

    static synchronized void deleteObject(Context context, String name) {
        file(context, name).delete();
    }

    static String getLogUrl(String host) {
        return host + LOG_PATH;
    }
}
