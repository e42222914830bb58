// Stand-in for DU ads' AdConfig (the DU SDK is not served): how long a Facebook ad stays usable.
package com.duapps.ad.base;

import android.content.Context;

public class AdConfig {
    public static long getFacebookCacheTime(Context context) {
        return 60 * 60 * 1000L;
    }
}
