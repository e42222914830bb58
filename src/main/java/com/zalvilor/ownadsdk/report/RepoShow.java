/*
 * Builds the ad impression event, copying the shown ad's attributes into the inherited fields
 * under AD_SHOW so toJson writes all of them.
 */
package com.zalvilor.ownadsdk.report;

import com.zalvilor.ownadsdk.BuildConfig;
import com.zalvilor.ownadsdk.utils.L;

public class RepoShow extends RepoEvent {

    public RepoShow(int spaceKey, int adgroupid, int adid, int uid,
                    int adsetid, int appshowtype, String tk, double bid,
                    String bidtype, String pkgname, String landingpage) {

        this.eventname = AD_SHOW;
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
     * True makes RepoUtil.repo post impressions immediately when online; offline they are stored
     * for batch upload.
     */
    @Override
    public boolean isInstant() {
        return true;
    }



}
