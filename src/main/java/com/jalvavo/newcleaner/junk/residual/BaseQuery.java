/*
 * Base for residual cloud queries: a subclass gives a relative path, and getQueryOptions turns it
 * into a full address with a fixed timeout. By default the path also serves as the only key under
 * which the store keeps the answers.
 */
package com.jalvavo.newcleaner.junk.residual;

import android.content.Context;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import java.net.URL;

import cleaner.residual.cloud.query.store.ResidualStore;

/**
 * A query of the residual cloud: getPath() is its address relative to the residual cloud service
 * (the "residual_cloud_url" setting, as for CloudQueryManager).
 */
public abstract class BaseQuery {
    public abstract String getPath();

    /** The names the store keeps this query's answers under. */
    public String[] getKeys() {
        return new String[]{getPath()};
    }

    public ResidualStore.QueryOptions getQueryOptions() {
        Context context = MyApplication.Companion.getContext();
        // A saved setting overrides the bundled default; the cast assumes the setting holds a
        // String.
        String base = (String) PreferenceHelper.get("residual_cloud_url", context.getString(R.string.residual_cloud_url));
        ResidualStore.QueryOptions options = new ResidualStore.QueryOptions();
        try {
            // java.net.URL resolves the path against the base, so a base ending in "/v1/" plus the
            // path "dirs" gives ".../v1/dirs", while a base that lacks the final slash loses its
            // last segment.
            options.url = new URL(new URL(base), getPath()).toString();
        } catch (Exception e) {
            // A malformed base or path falls back to the bare base address.
            options.url = base;
        }
        // The timeout is 7 seconds.
        options.timeoutMs = 7000;
        return options;
    }
}
