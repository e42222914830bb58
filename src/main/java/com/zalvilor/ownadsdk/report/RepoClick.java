/*
 * Builds the click report event: the constructor copies each ad attribute into fields inherited
 * from RepoEvent and tags it AD_CLICK, so toJson writes the full attribute set.
 */
package com.zalvilor.ownadsdk.report;

import com.zalvilor.ownadsdk.BuildConfig;
import com.zalvilor.ownadsdk.utils.L;

public class RepoClick extends RepoEvent {

    public RepoClick(int spaceKey, int adgroupid, int adid, int uid,
                     int adsetid, int appshowtype, String tk, double bid, String bidtype,
                     String pkgname, String landingpage) {
        this.eventname = AD_CLICK;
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
     * True makes RepoUtil.repo post clicks at once when the network is up, instead of queueing
     * them.
     */
    @Override
    public boolean isInstant() {
       return true;
    }
}
