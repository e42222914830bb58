/*
 * Entry point for reporting an event. Instant events are posted right away as a single-record
 * envelope. Everything else is stored as its bare JSON record through RepoHandler for the periodic
 * batch upload, and so are instant events that are sent offline or whose post fails.
 */
package com.zalvilor.ownadsdk.report;

import android.content.Context;

import com.zalvilor.ownadsdk.core.UrlPath;
import com.zalvilor.ownadsdk.net.GzipPostRequest;
import com.zalvilor.ownadsdk.net.RepoParam;
import com.zalvilor.ownadsdk.net.ResponseBody;
import com.zalvilor.ownadsdk.net.core.NetCallBack;
import com.zalvilor.ownadsdk.utils.L;
import com.zalvilor.ownadsdk.utils.NetUtils;

public class RepoUtil {


    public static void repo(final Context context, final RepoEvent event) {

        // toJson runs here for the log line on every call, and runs again below when the event is
        // stored.
        L.i("repoAdEvent: new event------" + event.toJson(context).toString());

        if(event.isInstant()) {
            if(!NetUtils.isNetworkEnable(context)) {
                RepoHandler.getInstance(context).saveRepoEvent(event.toJson(context).toString());
                return;
            }

            repoInstant(context, event);

        } else {
            RepoHandler.getInstance(context).saveRepoEvent(event.toJson(context).toString());
        }


    }

    private static void repoInstant(final Context context, final RepoEvent event) {
        GzipPostRequest request = new GzipPostRequest(UrlPath.LOG);
        RepoParam param = new RepoParam();
        RepoParam postParam = param.setParams("", event.getRepoJson(context).toString());
        // The post is asynchronous, so repo returns before the outcome is known; on failure the
        // bare record is stored so that the batch upload sends it later.
        request.ansyPost(postParam, new NetCallBack() {
            @Override
            public void success(ResponseBody body) {
                L.i("repoAdEvent: success");
            }

            @Override
            public void failed(ResponseBody body) {
                L.i("repoAdEvent: fail");
                RepoHandler.getInstance(context).saveRepoEvent(event.toJson(context).toString());
            }
        });
    }

}
