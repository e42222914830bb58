/*
 * Fixtures for the junk tests. They fake installed packages and running processes through
 * Robolectric shadows, write files of an exact size to emulated primary storage, and find a
 * scanned child by group flag and package. Tests install APP; GONE is only given folders, never
 * installed, so its data shows up as leftovers.
 */
package com.jalvavo.newcleaner.junk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.jalvavo.newcleaner.junk.engine.bean.JunkChild;
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Installed apps and files on the emulated storage, and a clock that runs until done. */
final class JunkTestSupport {
    static final String APP = "com.example.app";
    static final String GONE = "com.example.gone";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** A running process of pkg (pid and uid from its name) of the given importance. */
    static RunningAppProcessInfo process(String pkg, int importance) {
        // pkg.hashCode() % 10000 lies between -9999 and 9999, so its absolute value gives a pid
        // from 20000 to 29999; the uid is 10000 plus the last three digits of the pid.
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, 20000 + Math.abs(pkg.hashCode() % 10000), new String[]{pkg});
        info.uid = 10000 + info.pid % 1000;
        info.importance = importance;
        return info;
    }

    /** Writes a file of the given size under the primary storage volume. */
    static File put(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing parent folders, since tests write paths such as
        // Android/data/<pkg>/cache that don't exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so the file's length equals the size passed in.
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Returns the first child with this package in any group with the given flag, or null when
     * none matches; the whitelist test relies on that null.
     */
    static JunkChild child(List<JunkGroup> groups, int flag, String pkg) {
        for (JunkGroup group : groups) {
            if (group.flag != flag) continue;
            for (JunkChild child : group.getChildren()) {
                if (pkg.equals(child.packageName)) return child;
            }
        }
        return null;
    }
}
