/*
 * Process-wide singleton. setup must run before getCloudUrl whenever no URL was set, since the
 * fallback needs the context.
 */
package com.jalvavo.newcleaner.virusengine.init;

import android.content.Context;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.util.PreferenceHelper;

/**
 * Where the engine asks the cloud for verdicts: the URL given to setup, or else the
 * "virus_cloud_url" setting (default R.string.virus_cloud_url).
 */
public class InitHelper {
    private static final InitHelper instance = new InitHelper();

    private Context context;
    private String cloudUrl;

    public static InitHelper getInstance() {
        return instance;
    }

    public void setup(Context context, String cloudUrl) {
        // The application context is kept so that the singleton never holds a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        // A null URL keeps any earlier one, so a later setup cannot clear it.
        if (cloudUrl != null) {
            this.cloudUrl = cloudUrl;
        }
    }

    public String getCloudUrl() {
        if (cloudUrl != null) {
            return cloudUrl;
        }
        return (String) PreferenceHelper.get("virus_cloud_url", context.getString(R.string.virus_cloud_url));
    }
}
