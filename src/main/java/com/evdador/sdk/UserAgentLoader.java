/*
 * Runnable posted by DeviceInfoCollector when no user agent is cached. It builds a WebView from
 * the SDK context, reads the default user agent string and saves it under the user_agent
 * preference that later collections read; any throwable is swallowed, and a null context skips the
 * work.
 */
package com.evdador.sdk;

import android.content.Context;
import android.webkit.WebView;

class UserAgentLoader implements Runnable {
    final DeviceInfoCollector collector;

    UserAgentLoader(DeviceInfoCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        try {
            Context referenceContext = ADSDK.getContext();
            if (referenceContext != null) {
                WebView webView = new WebView(referenceContext);
                String userAgent = webView.getSettings().getUserAgentString();
                SharedPrefsHelper.putString2(referenceContext, "user_agent", userAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }
}
