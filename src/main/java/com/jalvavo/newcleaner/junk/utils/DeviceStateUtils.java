/*
 * Builds the list of storage roots from the primary external directory plus the volume roots
 * implied by the app's files folder on each volume.
 */
package com.jalvavo.newcleaner.junk.utils;

import android.content.Context;
import android.os.Environment;

import com.jalvavo.newcleaner.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes as the junk scan walks them.
 */
public class DeviceStateUtils {

    /** The roots of the mounted external storage volumes, the primary first. */
    public static List<File> getStorageRoots() {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory());
        Context context = MyApplication.Companion.getContext();
        // An entry can be null for a volume that is not mounted; such an entry gives -1 and is
        // skipped.
        for (File dir : context.getExternalFilesDirs(null)) {
            // <root>/Android/data/<package>/files
            int at = dir == null ? -1 : dir.getPath().indexOf("/Android/data/");
            // For example, /storage/sdcard1/Android/data/<package>/files gives /storage/sdcard1; a
            // match at index 0 would give an empty root, so it is skipped.
            if (at > 0) {
                File root = new File(dir.getPath().substring(0, at));
                // File equality compares paths, so an entry that matches the primary root is not
                // added twice.
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    public static boolean hasSecondaryStorage() {
        return getStorageRoots().size() > 1;
    }
}
