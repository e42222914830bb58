/*
 * Brings package names to one form, so names that differ only in spacing or case compare equal.
 */
package com.jalvavo.newcleaner.junk.utils.pkg;

public class PackageNameUtils {
    /** The form package names are hashed in: trimmed and lower case. */
    public static String normalize(String packageName) {
        return packageName.trim().toLowerCase();
    }
}
