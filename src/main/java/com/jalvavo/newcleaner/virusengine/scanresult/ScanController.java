/*
 * Entries arrive through addEntry into the controller queue. flush drains that queue under the
 * object lock, asks the cloud if the schedule callback allows it, and hands the batch to
 * ScanNotifier either with the replies or as offline. setScanEnabled decides whether an empty
 * output queue triggers a flush; shutdown forces a final flush, and clear drops waiting entries.
 */
package com.jalvavo.newcleaner.virusengine.scanresult;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.VirusEngine2;
import com.jalvavo.newcleaner.virusengine.cache.CacheStore;
import com.jalvavo.newcleaner.virusengine.cloud.HttpResult;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanMessage;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;
import com.jalvavo.newcleaner.virusengine.init.InitHelper;
import com.jalvavo.newcleaner.virusengine.net.HttpClient;
import com.jalvavo.newcleaner.virusengine.net.HttpConnection;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Gathers the entries that need the cloud into batches and asks the cloud about each batch: when
 * BATCH_SIZE are waiting, when a real-time entry comes, or when the dispatcher has nothing more
 * (scan enabled and nothing left to take, or shutdown).
 */
public class ScanController {
    private static final int BATCH_SIZE = 20;

    private final Context context;
    private final BlockingQueue<ScanEntry> controllerQueue;
    private final BlockingQueue<ScanEntry> outputQueue;
    private final ScanResultDelivery delivery;
    private final CacheStore cache;
    private final ScanMessage message;
    private final ScanNotifier notifier;
    /**
     * volatile, so a change is seen by whichever thread calls addEntry next.
     */
    private volatile boolean scanEnabled = false;

    public ScanController(Context context, BlockingQueue<ScanEntry> controllerQueue, BlockingQueue<ScanEntry> outputQueue,
                          ScanResultDelivery delivery, CacheStore cache, ScanMessage message, ScanNotifier notifier) {
        this.context = context.getApplicationContext();
        this.controllerQueue = controllerQueue;
        this.outputQueue = outputQueue;
        this.delivery = delivery;
        this.cache = cache;
        this.message = message;
        this.notifier = notifier;
    }

    public void startScan() {
        // Starts with the empty-output trigger off until setScanEnabled(true).
        scanEnabled = false;
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    /** The dispatcher has no more entries: ask about those still waiting. */
    public void shutdown() {
        flush();
    }

    public void clear() {
        // Entries dropped here get no notification, neither results nor offline.
        controllerQueue.clear();
    }

    public void addEntry(ScanEntry entry) {
        controllerQueue.add(entry);
        // Any of three triggers flushes: the real-time flag 288, 20 waiting entries, or scanning
        // enabled with an empty output queue. For example, with 5 waiting and output not empty,
        // nothing is sent yet.
        if (entry.scanFlags == 288 || controllerQueue.size() >= BATCH_SIZE || (scanEnabled && outputQueue.isEmpty())) {
            flush();
        }
    }

    /**
     * Synchronized so two callers never query overlapping batches. drainTo takes everything
     * present, and an entry added during a query waits for the next flush.
     */
    private synchronized void flush() {
        List<ScanEntry> batch = new ArrayList<>();
        controllerQueue.drainTo(batch);
        if (batch.isEmpty()) {
            return;
        }
        // A cloud that is not allowed and one that cannot be reached both end in notifyOffline.
        List<HttpResult> results = VirusEngine2.getInstance().getScheduleCallback().isCloudAllowed() ? query(batch) : null;
        if (results == null) {
            notifier.notifyOffline(batch);
        } else {
            notifier.notifyResults(batch, results);
        }
    }

    /** The cloud's answers, or null when it cannot be reached. */
    private List<HttpResult> query(List<ScanEntry> batch) {
        String url = InitHelper.getInstance().getCloudUrl();
        // An empty or null URL counts as unreachable instead of throwing.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        JsonArray apps = new JsonArray();
        // Each app is sent as Key, PackageName and Md5 inside an Apps array, for example
        // {"Apps":[{"Key":...,"PackageName":...,"Md5":...}]}.
        for (ScanEntry entry : batch) {
            JsonObject app = new JsonObject();
            app.addProperty("Key", entry.cacheKey);
            app.addProperty("PackageName", entry.packageName);
            app.addProperty("Md5", entry.md5);
            apps.add(app);
        }
        JsonObject request = new JsonObject();
        request.add("Apps", apps);
        HttpClient client = HttpClient.getInstance(context);
        HttpConnection.Response response = client.request(url, request.toString().getBytes(Charset.forName("UTF-8")),
                null, HttpClient.HttpMethod.POST);
        if (response == null) {
            // Logs the shared client's last error, or an empty string when none was recorded.
            Logger.forTag("VirusEngine").warn("cloud not reached: %s", client.getLastError() == null ? "" : client.getLastError().message);
            return null;
        }
        // A 2xx reply that fails to parse gives an empty list, not null, so the batch goes to
        // notifyResults with no answers.
        return HttpResult.parse(response.string());
    }
}
