/*
 * Builds the failed-return event, carrying only the slot key; toJson writes eventname and
 * spacekey, and the event is queued for batch upload.
 */
package com.zalvilor.ownadsdk.report;

import com.zalvilor.ownadsdk.BuildConfig;
import com.zalvilor.ownadsdk.utils.L;

public class RepoRequestFail extends RepoEvent {

    public RepoRequestFail(int spaceKey) {
        this.eventname = AD_RETURN_FAIL;
        this.spacekey = spaceKey;
        if (BuildConfig.DEBUG) {
            L.i("repoAdEvent new event: " + eventname);
        }
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
