/*
 * Builds the ad request event, which reports the slot key and how many ads were asked for; it is
 * queued through RepoHandler instead of posted at once.
 */
package com.zalvilor.ownadsdk.report;

import android.content.Context;

import com.zalvilor.ownadsdk.BuildConfig;
import com.zalvilor.ownadsdk.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class RepoRequest extends RepoEvent {

    private int requestAdCount;

    public RepoRequest(int spaceKey, int requestAdCount) {
        this.eventname = AD_REQUEST;
        this.spacekey = spaceKey;
        this.requestAdCount = requestAdCount;
        if (BuildConfig.DEBUG) {
            L.i("repoAdEvent new event: " + eventname);
        }
    }

    @Override
    public JSONObject toJson(Context context) {
        // The base method writes only eventname and spacekey for AD_REQUEST, so the record ends up
        // as those two keys plus requestAdCount.
        JSONObject json = super.toJson(context);
        try {
            json.put("requestAdCount", requestAdCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
