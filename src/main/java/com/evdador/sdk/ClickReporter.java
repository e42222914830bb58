/*
 * Looks up the stored offer for the package, does nothing when it has no click link, and otherwise
 * sends an asynchronous GET through SimpleHttpHelper. The callback runs later, so the context,
 * package, jump flag and type are captured as finals.
 */
package com.evdador.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reports a click on an offer: requests the offer's click link; the reply (the referrer) is kept
 * for the package in the mt table; a failed request goes to the HTTP log cache.
 */
class ClickReporter {

    void reportClick(final Context context, final String packageName, final boolean jump, final int type) {
        HotServerAdEntity ad = AdDatabase.getInstance(context).findAdByPackage(packageName);
        // An unknown package is handled here too: with no offer row, nothing is sent.
        if (ad == null || TextUtils.isEmpty(ad.getClick_temp())) {
            Logger.logDebug("no click link for " + packageName);
            return;
        }
        final String clickUrl = ad.getClick_temp();
        final String transactionId = ad.getTransactionId();
        new SimpleHttpHelper().get(clickUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reply outside 2xx is passed to HttpLogCache only, and no mt row is written.
                if (!response.isSuccessful()) {
                    HttpLogCache.reportError(response);
                    return;
                }
                ResultData data = new ResultData();
                data.name = packageName;
                data.value = response.body;
                data.clickUrl = clickUrl;
                // The caller's type goes into the sendTime column, and jump becomes flag 1 or 0.
                data.sendTime = type;
                data.cacheTime = String.valueOf(System.currentTimeMillis());
                data.flag = jump ? 1 : 0;
                data.transactionId = transactionId;
                AdDatabase.getInstance(context).insertMt(data);
            }

            @Override
            public void onError(HttpCacheEntity cacheEntry, int responseCode, Exception error) {
                HttpLogCache.logCacheEntry(cacheEntry);
            }
        });
    }
}
