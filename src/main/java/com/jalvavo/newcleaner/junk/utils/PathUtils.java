package com.jalvavo.newcleaner.junk.utils;

public class PathUtils {
    /** The last part of a path: "a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
