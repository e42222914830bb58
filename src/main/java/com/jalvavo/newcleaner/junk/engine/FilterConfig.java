/*
 * isFiltered reads the section's string set from preferences on every call and checks whether the
 * value is in it. A missing section gives an empty set, so nothing in that section is filtered.
 */
package com.jalvavo.newcleaner.junk.engine;

import android.content.Context;

import com.jalvavo.newcleaner.MyApplication;

import java.util.Collections;

/**
 * Values the engine leaves out, by section (such as "cc_r", the residual categories not cleaned),
 * kept as string sets in the "junk_filter_config" preferences.
 */
public class FilterConfig {
    private static final FilterConfig INSTANCE = new FilterConfig();

    public static FilterConfig getInstance() {
        return INSTANCE;
    }

    public boolean isFiltered(String section, String value) {
        // The set returned by getStringSet is only read here, never changed.
        return MyApplication.Companion.getContext().getSharedPreferences("junk_filter_config", Context.MODE_PRIVATE)
                .getStringSet(section, Collections.<String>emptySet()).contains(value);
    }
}
