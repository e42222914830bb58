/*
 * Builds the successful-return event from the returned ad's attributes, tagged AD_RETURN_SUCC so
 * toJson writes every ad field.
 */
package com.zalvilor.ownadsdk.report;

import com.zalvilor.ownadsdk.BuildConfig;
import com.zalvilor.ownadsdk.utils.L;

public class RepoRequestSucc extends RepoEvent {

    public RepoRequestSucc(int spaceKey, int adgroupid, int adid, int uid,
                           int adsetid, int appshowtype, String tk, double bid, String bidtype,
                           String pkgname, String landingpage) {
        this.eventname = AD_RETURN_SUCC;
        this.spacekey = spaceKey;
        this.adgroupid = adgroupid;
        this.adid = adid;
        this.uid = uid;
        this.adsetid = adsetid;
        this.appshowtype = appshowtype;
        this.tk = tk;
        this.bid = bid;
        this.bidtype = bidtype;
        this.pkgname = pkgname;
        this.landingpage = landingpage;
        if (BuildConfig.DEBUG) {
            L.i("repoAdEvent new event: " + eventname);
        }
    }

    /**
     * False sends this event through RepoHandler's storage, so it reaches the server with the next
     * batch upload rather than immediately.
     */
    @Override
    public boolean isInstant() {
        return false;
    }


}
