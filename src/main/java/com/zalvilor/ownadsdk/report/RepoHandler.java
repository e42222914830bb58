/*
 * Stores report events and uploads them in batches on one background HandlerThread. saveRepoEvent
 * posts a message whose handler writes the string through RepoDataDao. Building the singleton
 * starts the thread and schedules the first upload one minute later, and each upload run schedules
 * the next one five minutes out. Each run pages through stored rows, up to 200 at a time, and
 * posts each page synchronously. A page is deleted only when the server answers 200.
 */
package com.zalvilor.ownadsdk.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.zalvilor.ownadsdk.core.UrlPath;
import com.zalvilor.ownadsdk.database.RepoDataDao;
import com.zalvilor.ownadsdk.net.GzipPostSynRequest;
import com.zalvilor.ownadsdk.net.RepoParam;
import com.zalvilor.ownadsdk.net.ResponseBody;
import com.zalvilor.ownadsdk.utils.L;
import com.zalvilor.ownadsdk.utils.NetUtils;

import org.json.JSONObject;

public class RepoHandler {


    private static final int SAVE_REPORT_EVENT = 0;
    private static final int EVENT_UPLOAD = 1;

    private static final long CYCLE_DELAYED = 5 * 60 * 1000;
    private static final long FIRST_DELAYED = 60 * 1000;

    private static final String THREAD_NAME = "HkOwnRepo";

    private static final int ONECE_NUM = 200;

    /**
     * Created eagerly at class load, so the thread and the first upload are set up before any
     * Context is stored; saveEvent drops events while mContext is null.
     */
    private static RepoHandler mInstance = new RepoHandler();
    private Handler mHandler;
    private static Context mContext;
    private HandlerThread BIThread;
    /**
     * Static, so once the cycle is scheduled, a restarted thread does not schedule a second one;
     * the running cycle reposts itself from handleMessage.
     */
    private static boolean isStartAutoUpload;

    private RepoHandler() {
        startThread();
    }

    /**
     * Only the first non-null context is kept, as its application context; later contexts are
     * ignored.
     */
    public static RepoHandler getInstance(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * 使用Handler 发送Message
     *
     * @param event
     */

    public void saveRepoEvent(String event) {

        if(event == null) {
            L.e("repoAdEvent RepoHandler save null event");
            return;
        }

        sendMessage(SAVE_REPORT_EVENT, event);
    }

    private void startThread() {
        BIThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        BIThread.start();
        mHandler = new Handler(BIThread.getLooper(), new HandlerCallBack());

        if (!isStartAutoUpload) {
            startCycleUpload();
        }


    }

    private void sendMessage(int what, Object object) {
        // Restarts the worker thread if it has died, so the message is not posted to a dead
        // looper.
        insureThreadAlive();
        Message message = mHandler.obtainMessage(what, object);
        mHandler.sendMessage(message);
    }

    private void insureThreadAlive() {
        if (BIThread == null || !BIThread.isAlive()) {
            startThread();
        }
    }

    /**
     * 开启循环上传事件
     */
    private void startCycleUpload() {
        L.i("repoAdEvent RepoHandler startCycleUpload");
        isStartAutoUpload = true;
        mHandler.sendEmptyMessageDelayed(EVENT_UPLOAD, FIRST_DELAYED);
    }

    private void cycleUpload() {
        L.i("repoAdEvent RepoHandler cycleUpload");
        insureThreadAlive();
        mHandler.sendEmptyMessageDelayed(EVENT_UPLOAD, CYCLE_DELAYED);
    }


    private void saveEvent(String event) {
        if(mContext == null || event == null) {
            return;
        }
        RepoDataDao.getInstance(mContext).save(mContext, event);
    }

    private void uploadAllEvent() {
        L.i("repoAdEvent RepoHandler uploadAllEvent");
        // With no network the run is skipped, but handleMessage still schedules the next cycle.
        if(!NetUtils.isNetworkEnable(mContext)) {
            return;
        }

        long count = ONECE_NUM;
        long firstId = -1;
        // The first query starts after id -1 and takes at most 200 rows. Each page carries a
        // lastId key, and the loop ends when the DAO returns null.
        JSONObject repoJson = RepoDataDao.getInstance(mContext).getRepoJson(mContext, -1, (int)count);

        while (repoJson != null) {

            long lastId = repoJson.optLong("lastId");
            // lastId is read and then stripped, so it is not sent to the server.
            repoJson.remove("lastId");

            boolean sendSuc = sendLog(repoJson);
            if (sendSuc) {
                L.i("repoAdEvent:RepoHandler" + " success");
                // Deletes the range from the previous page's lastId to this page's lastId. firstId
                // moves forward even when the send fails, so a failed page stays in storage.
                RepoDataDao.getInstance(mContext).delete(firstId, lastId);
            } else {
                L.i("repoAdEvent:RepoHandler" + " fail");
            }

            repoJson = RepoDataDao.getInstance(mContext).getRepoJson(mContext, lastId, (int)count);
            firstId = lastId;
        }
    }

    private boolean sendLog(JSONObject repoJson) {

        L.i("repoAdEvent RepoHandler sendLog");

        GzipPostSynRequest request = new GzipPostSynRequest(UrlPath.LOG);
        RepoParam param = new RepoParam();
        RepoParam postParam = param.setParams("", repoJson.toString());
        ResponseBody body = request.post(postParam);
        // Runs on the handler thread, so the blocking post only delays other queued messages; only
        // HTTP 200 counts as success.
        return body.getCode() == 200;
    }

    private class HandlerCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            Object obj = msg.obj;

            switch (msg.what) {

                case SAVE_REPORT_EVENT:
                    if(obj != null) {
                        saveEvent((String)obj);
                    }
                    break;
                case EVENT_UPLOAD:
                    uploadAllEvent();
                    // Upload, then reschedule: each run posts the next EVENT_UPLOAD five minutes
                    // later, which keeps the cycle alive.
                    cycleUpload();
                    break;

                default:
                    break;
            }
            return true;
        }
    }

}
