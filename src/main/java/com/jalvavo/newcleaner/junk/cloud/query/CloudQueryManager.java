/*
 * Singleton holding one PackageQuery. It sends a GET with the package name to the configured
 * service and parses the UTF-8 body into PkgQueryData; every failure path returns a placeholder
 * that carries only the package name.
 */
package com.jalvavo.newcleaner.junk.cloud.query;

import android.content.Context;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import common.proto.CloudQuery;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The junk engine's residual cloud: asks which storage paths a package leaves behind. The service
 * is at the "residual_cloud_url" setting (default R.string.residual_cloud_url).
 */
public class CloudQueryManager {
    private static final CloudQueryManager INSTANCE = new CloudQueryManager();
    private final PackageQuery packageQuery = new PackageQuery();

    public static CloudQueryManager getInstance() {
        return INSTANCE;
    }

    public PackageQuery getPackageQuery() {
        return packageQuery;
    }

    public static class PackageQuery {
        /**
         * @param useCache  unused: every query asks the service
         * @param timeoutMs connect and read timeout
         * @return the answer, or one with no result when the service cannot be reached or answers badly
         */
        public CloudQuery.PkgQueryData queryPackage(String packageName, boolean useCache, long timeoutMs) {
            Context context = MyApplication.Companion.getContext();
            // Built before the request so every failure path can return it; only packageName is
            // set.
            CloudQuery.PkgQueryData none = new CloudQuery.PkgQueryData();
            none.packageName = packageName;
            // Read on every call, so a changed setting applies to the next query.
            String base = (String) PreferenceHelper.get("residual_cloud_url", context.getString(R.string.residual_cloud_url));
            HttpURLConnection connection = null;
            try {
                // The name is URL-encoded into the pkg parameter: com.example.app stays
                // base?pkg=com.example.app, while a space would become '+'.
                connection = (HttpURLConnection) new URL(base + "?pkg=" + URLEncoder.encode(packageName, "UTF-8")).openConnection();
                connection.setConnectTimeout((int) timeoutMs);
                connection.setReadTimeout((int) timeoutMs);
                // Any status other than 200 yields the placeholder rather than an exception.
                if (connection.getResponseCode() != 200) {
                    return none;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return CloudQuery.parsePkgQuery(body.toString("UTF-8"));
            } catch (Exception e) {
                Logger.debug("CloudQueryManager", "residual query failed: " + e);
                return none;
            } finally {
                if (connection != null) {
                    // disconnect runs on every path, including the early return for a status other
                    // than 200.
                    connection.disconnect();
                }
            }
        }
    }
}
