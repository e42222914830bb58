/*
 * A single instance over FilterDatabase. open starts initialization only when the filter is not
 * installed, and queryLevel reads one package's value, turning any exception into 0.
 */
package com.jalvavo.newcleaner.junk.db.process;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.boost.FilterDatabase;

/** Process categories from the bundled process filter (FilterDatabase, as the boost scan reads it). */
public class ProcessDb {
    private static final ProcessDb INSTANCE = new ProcessDb();

    public static ProcessDb getInstance() {
        return INSTANCE;
    }

    /** Unpacks the filter when it is not there yet. */
    public void open() {
        if (!FilterDatabase.isInstalled()) {
            FilterDatabase.initDBAsync(MyApplication.Companion.getContext());
        }
    }

    /** The package's type in the filter (FilterDatabase.TYPE_*), 0 when unknown or unreadable. */
    public int queryLevel(String packageName) {
        try {
            // Because every exception is caught, an unreadable filter and an unknown package both
            // give 0, and the result cannot tell them apart.
            return FilterDatabase.getInstance().getProcessValue(packageName);
        } catch (Exception e) {
            return 0;
        }
    }
}
