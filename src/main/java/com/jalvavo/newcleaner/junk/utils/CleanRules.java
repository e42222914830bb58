/*
 * Maps a process category number onto the four FilterDatabase types by plain equality, with one
 * test per type.
 */
package com.jalvavo.newcleaner.junk.utils;

import com.jalvavo.newcleaner.boost.FilterDatabase;

/**
 * What a process category (its type in the process filter, FilterDatabase; 0 unknown) allows:
 * TYPE_FIRST protected (never listed), TYPE_SECOND stoppable, TYPE_THIRD kept (listed, not
 * stopped), TYPE_FOURTH persistent (restarts itself; may be stopped).
 */
public class CleanRules {
    public static boolean isKnownCategory(int category) {
        // True for exactly the four types; 0, negative numbers and any other value give false.
        return isProtected(category) || isStoppable(category) || isForceKeep(category) || isPersistent(category);
    }

    public static boolean isProtected(int category) {
        return category == FilterDatabase.TYPE_FIRST;
    }

    public static boolean isStoppable(int category) {
        return category == FilterDatabase.TYPE_SECOND;
    }

    public static boolean isForceKeep(int category) {
        return category == FilterDatabase.TYPE_THIRD;
    }

    public static boolean isPersistent(int category) {
        return category == FilterDatabase.TYPE_FOURTH;
    }
}
