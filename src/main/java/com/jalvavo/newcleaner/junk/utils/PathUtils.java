/*
 * String helpers for paths: canonical resolution, file names, and a range [start, end) that
 * selects every path under a folder in a text-sorted query.
 */
package com.jalvavo.newcleaner.junk.utils;

import java.io.File;
import java.io.IOException;

public class PathUtils {
    /** The file's real path (links followed). */
    public static File resolve(File file) throws IOException {
        return file.getCanonicalFile();
    }

    /** The lower bound of the paths below dir in a text-ordered query: dir and a slash. */
    public static String getQueryStart(String dir) {
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /** The upper bound matching getQueryStart: the start with its last character raised by one. */
    public static String getQueryEnd(String start) {
        // For example, the start /sdcard/DCIM/ gives /sdcard/DCIM0, because '0' follows '/'; an
        // empty start throws.
        return start.substring(0, start.length() - 1) + (char) (start.charAt(start.length() - 1) + 1);
    }

    /** The last part of a path: "a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
