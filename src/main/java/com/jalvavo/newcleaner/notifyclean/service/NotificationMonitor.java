/*
 * Intercepts status-bar notifications from other apps. Each parsed item is either recorded as
 * ignored, which counts its posts, or handed to the engine and cancelled. Callbacks turn work into
 * message codes on one MonitorHandler, so engine updates run in the order they were queued.
 * Binding starts a scan of the active notifications, and that scan marks the engine connected;
 * handlePosted drops every event until then. The static instance and handler let the static entry
 * points reach the live service, so they rely on onCreate having run. Notifications from this app
 * drive a foreground and guard state plus a 30-second periodic refresh.
 */
package com.jalvavo.newcleaner.notifyclean.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.provider.NotificationDao;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;
import com.jalvavo.newcleaner.notifyclean.util.WeakHandler;

public class NotificationMonitor extends NotificationListenerService {
    private static final String TAG = "NotificationMonitor";
    /**
     * Message codes dispatched in MonitorHandler.handleMessage; MSG_RESET_COUNT is declared
     * separately below the interval.
     */
    private static final int MSG_SCAN = 1;
    private static final int MSG_POST_ITEM = 2;
    private static final int MSG_CLEAN_PKG = 3;
    private static final int MSG_PERIODIC_CHECK = 4;
    private static final int MSG_NOTIFY_CLEAN = 5;
    private static final int MSG_FOREGROUND = 6;
    private static final int MSG_ANALYZE = 7;

    /**
     * Delay between MSG_PERIODIC_CHECK runs. Every sender first checks hasMessages, so at most one
     * check is pending at a time.
     */
    private static final int CHECK_INTERVAL_MS = 30000;
    private static final int MSG_RESET_COUNT = 8;
    /**
     * Per-instance flag giving exactly one extra refreshNotification, triggered by whichever comes
     * first: this app's own post or MSG_FOREGROUND.
     */
    private boolean sentInitialClean = false;

    /**
     * Replaced in each onCreate; both the static methods and the callbacks send through whichever
     * handler was created last.
     */
    private static MonitorHandler handler;
    /**
     * Cleared in onDestroy only while it still points at this object, so a newer instance
     * registered earlier is kept.
     */
    private static NotificationMonitor instance;

    private static boolean hasOwnNotification = false;
    /**
     * Tied to the looper of the thread that constructs the service; it only delays posted
     * notifications.
     */
    Handler mainHandler = new Handler();

    public NotificationMonitor(){
        super();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("service onUnbind called");
        // Marking the engine disconnected makes handlePosted and requestPackageClean ignore
        // further work until a later scan reconnects it.
        NotifyCleanEngine.getControlInstance().setConnected(false);
        if (NotifyCleanChecker.isCleanEnabled(NotifyCleanEngine.getContext())) {
            NotifyCleanChecker.disableClean(NotifyCleanEngine.getContext());
        }
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        NotifyCleanChecker.markBound(this);
        // The 500 ms delay lets binding finish before scanActiveNotifications calls
        // getActiveNotifications.
        handler.sendEmptyMessageDelayed(MSG_SCAN, 500);
        return super.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        // false keeps the foreground notification visible while the service goes away.
        stopForeground(false);
        // Drops any handlePosted runnables still inside their 100 ms delay.
        mainHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            handler.removeCallbacksAndMessages(null);
            instance = null;
        }
        super.onDestroy();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        handler = new MonitorHandler(this);
        // Refreshes the engine's notification as soon as the service exists, before any bind or
        // scan.
        NotifyCleanEngine.getControlInstance().refreshNotification();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // The event is processed 100 ms later on mainHandler rather than inside the listener
        // callback.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePosted(sbn);
            }
        },100);
    }

    void handlePosted(StatusBarNotification sbn){
        // Until scanActiveNotifications sets connected, posts are dropped rather than queued.
        if(!NotifyCleanEngine.getControlInstance().isConnected()) return;

        if (!sbn.getPackageName().equals(NotifyCleanEngine.getContext().getPackageName())) {
            NtInfoItem item = NotifyCleanEngine.getControlInstance().parseNotification(sbn);
            if(item != null){
                // Ignored items are not cancelled. Only their package name and post time travel to
                // MSG_NOTIFY_CLEAN, packed in a Bundle.
                if (item.isIgnored()) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putLong("postTime", item.getPostTime());
                    bundle.putString("pkName", item.getPkgName());
                    message.obj = bundle;
                    message.what = MSG_NOTIFY_CLEAN;
                    handler.sendMessage(message);
                } else {
                    // MSG_ANALYZE is queued ahead of MSG_POST_ITEM, so the guard-expiry check runs
                    // before the item is added. The notification itself is cancelled at once.
                    handler.sendEmptyMessage(MSG_ANALYZE);
                    cancelItem(item);

                    Message message = new Message();
                    message.what = MSG_POST_ITEM;
                    message.obj = item;
                    // Posting an item cancels the pending periodic refresh, since MSG_POST_ITEM
                    // already ends with refreshNotification.
                    handler.removeMessages(MSG_PERIODIC_CHECK);
                    handler.sendMessage(message);
                }
            }
        } else {
            // This app's own notification has appeared, which is taken as the result of
            // updateForeground's startForeground.
            hasOwnNotification = true;
            if(NotifyCleanChecker.isGuardActive(instance)) {
                NotifyCleanChecker.setGuardActive(instance, false);
            }
            // Cancels the MSG_FOREGROUND that updateForeground queued 1 s ahead, so that message's
            // guard activation does not run.
            handler.removeMessages(MSG_FOREGROUND);
            if(!sentInitialClean) {
                sentInitialClean = true;
                NotifyCleanEngine.getControlInstance().refreshNotification();
            }
            if (!NotifyCleanChecker.shouldKeepForeground(this)) {
                stopForeground(true);
            }
            // Schedules a refresh only if none is pending, which avoids stacked 30 s timers.
            if(!handler.hasMessages(MSG_PERIODIC_CHECK)) {
                handler.sendEmptyMessageDelayed(MSG_PERIODIC_CHECK, CHECK_INTERVAL_MS);
            }
        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {

        if (sbn != null) {
            try {
                sbn.getPostTime();

                long now = System.currentTimeMillis();
                String packagename = sbn.getPackageName();
                // Only removals from packages the query engine allows update the DAO and the
                // rapid-removal counters.
                if (NotifyCleanEngine.getQueryInstance().isPkgAllowed(packagename)) {

                    new NotificationDao(this).removePkg(sbn.getPackageName());

                    int last_removed = NotifyCleanChecker.getLastRemovedId(this);
                    int this_removed = sbn.getId();
                    long last_removed_time = NotifyCleanChecker.getLastRemovedTime(this);
                    int count = NotifyCleanChecker.getRapidRemoveCount(this);

                    // The first removal of a burst (count 0) schedules MSG_RESET_COUNT 500 ms
                    // later, which puts the count back to zero.
                    if (count ==0){
                        Message mesg = Message.obtain();
                        mesg.what = MSG_RESET_COUNT;
                        handler.sendMessageDelayed(mesg, 500);
                    }

                    // count removals of different notifications that follow each other within 500 ms
                    if (last_removed != this_removed) {
                        NotifyCleanChecker.setLastRemovedId(this, this_removed);
                        NotifyCleanChecker.setLastRemovedTime(this, now);
                        // Example: id 7 removed at t=1000, then id 9 at t=1300 gives 300 < 500, so
                        // the count rises by one. A repeat of id 7 changes neither the stored time
                        // nor the count.
                        if (now - last_removed_time < 500) {
                            count++;
                            NotifyCleanChecker.setRapidRemoveCount(this, count);
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A no-op while no instance exists. enable=false stops foreground and removes the
     * notification. enable=true queues MSG_FOREGROUND for 1 s later, with arg1=1 unless deactive
     * is set, then calls startForeground using the app_name resource id as the notification id;
     * exceptions are only printed.
     */
    public static void updateForeground(boolean enable, Notification notifyItem, boolean deactive) {

        if (instance != null) {
            if (!enable) {
                instance.stopForeground(true);
            } else {
                hasOwnNotification = false;
                handler.removeMessages(MSG_FOREGROUND);
                Message msg = new Message();
                msg.what = MSG_FOREGROUND;
                if(!deactive){
                    msg.arg1 = 1;
                }
                handler.sendMessageDelayed(msg, 1000);
                try {
                    instance.startForeground(R.string.app_name, notifyItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }


    }

    /**
     * Does nothing while disconnected. Otherwise cleanPackage runs later on the handler thread.
     */
    public static void requestPackageClean(String packagename) {

        if (NotifyCleanEngine.getControlInstance().isConnected()) {

            Message message = new Message();
            message.what = MSG_CLEAN_PKG;
            message.obj = packagename;
            handler.sendMessage(message);
        }
    }

    /**
     * Holds the service through WeakHandler's reference and skips messages once it has been
     * collected. Being an inner class, it also reaches the outer fields directly.
     */
    private class MonitorHandler extends WeakHandler<NotificationMonitor> {

        public MonitorHandler(NotificationMonitor monitorService) {
            super(monitorService);
        }

        @Override
        public void handleMessage(Message msg) {

            NotificationMonitor service = getReference().get();
            if (service == null) {
                return;
            }

            switch (msg.what) {

                case MSG_CLEAN_PKG:
                    NotificationMonitor.this.cleanPackage((String)msg.obj);
                    break;
                case MSG_NOTIFY_CLEAN:
                    if(msg.obj != null){
                        Bundle bundle = (Bundle)msg.obj;
                        if (bundle != null) {
                            NotificationDao dao = new NotificationDao(instance);
                            // A true result from saveTimeRecord is what allows the count increase
                            // and the shouldNotify check that may raise onRecordAdded.
                            if(dao.saveTimeRecord(bundle.getString("pkName"), bundle.getLong("postTime"))){
                                dao.increaseCount(bundle.getString("pkName"), bundle.getLong("postTime"));
                                if(dao.shouldNotify(instance,bundle.getString("pkName"))){
                                    NotifyCleanEngine.getQueryInstance().onRecordAdded(bundle.getString("pkName"));
                                }
                            }
                        }
                    }
                    break;
                case MSG_POST_ITEM:

                    NtInfoItem item = (NtInfoItem) msg.obj;
                    int status;
                    // The status from addItem is used only for box categories. Other items still
                    // go through addItem, but listeners receive the fixed status 3.
                    if (NotifyCleanEngine.getControlInstance().isBoxCategory(item.getCategory())) {
                        status = NotifyCleanEngine.getControlInstance().addItem(item);
                    } else {
                        NotifyCleanEngine.getControlInstance().addItem(item);
                        status = 3;
                    }

                    // Each posted, non-ignored item adds 1 to its package's clean count.
                    NotifyCleanChecker.addCleanCount(instance, item.getPkgName(), 1L);
                    NotifyCleanEngine.getControlInstance().notifyListeners(item.getMapKey(), item.getPkgName(), status);
                    NotifyCleanEngine.getControlInstance().refreshNotification();
                    break;
                case MSG_SCAN:
                    NotificationMonitor.this.scanActiveNotifications();
                    break;
                case MSG_FOREGROUND:

                    // Turns the guard on and marks it valid, unless the guard is already active.
                    if (!NotifyCleanChecker.isGuardActive(instance)) {
                        NotifyCleanChecker.setGuardActive(instance, true);
                        NotifyCleanChecker.setGuardValid(instance, true);
                    }

                    // arg1 is 1 when updateForeground was called with deactive false.
                    if (msg.arg1 == 1) {
                        NotifyCleanEngine.getControlInstance().refreshNotification();
                    }
                    if (!NotificationMonitor.this.sentInitialClean) {
                        NotificationMonitor.this.sentInitialClean = true;
                        NotifyCleanEngine.getControlInstance().refreshNotification();
                    }

                    if (!handler.hasMessages(MSG_PERIODIC_CHECK)) {
                        handler.sendEmptyMessageDelayed(MSG_PERIODIC_CHECK, CHECK_INTERVAL_MS);
                    }

                    break;

                case MSG_ANALYZE: {

                    // Example: guard start 0, duration 60000, now 61000 gives 61000 > 60000. The
                    // expired flag is cleared, then set again, together with marking the guard
                    // invalid, only if the post count has reached the limit.
                    if (NotifyCleanChecker.isGuardActive(instance) && System.currentTimeMillis()
                            - NotifyCleanChecker.getGuardStartTime(instance) > NotifyCleanChecker.getGuardDuration(instance)) {

                        NotifyCleanChecker.setGuardExpired(instance, false);

                        if (NotifyCleanChecker.getPostCount(instance) >= NotifyCleanChecker.getPostLimit(instance)) {
                            NotifyCleanChecker.setGuardValid(instance, false);
                            NotifyCleanChecker.setGuardExpired(instance, true);
                        }
                    }
                    break;
                }
                case MSG_PERIODIC_CHECK:
                    NotifyCleanEngine.getControlInstance().refreshNotification();
                    // The refresh repeats every 30 s only while the guard stays active.
                    if (NotifyCleanChecker.isGuardActive(instance) && !hasMessages(MSG_PERIODIC_CHECK)) {
                        sendEmptyMessageDelayed(MSG_PERIODIC_CHECK,CHECK_INTERVAL_MS);
                    }
                    break;

                case MSG_RESET_COUNT:
                    int count = NotifyCleanChecker.getRapidRemoveCount(service);
                    if (count > 0) {
                        // Writes only when needed, so a count that is already zero is left as it
                        // is.
                        NotifyCleanChecker.setRapidRemoveCount(service, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Never touches this app's own package. Every matching active notification is added to the
     * engine and cancelled, followed by one flushPending and one refresh. Both are skipped when
     * nothing is active, and exceptions are only printed.
     */
    private void cleanPackage(String packagename) {
        try {
            if(packagename.equals(NotifyCleanEngine.getContext().getPackageName()))
                return;
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null && activeNotifications.length > 0) {
                for (int i = 0; i < activeNotifications.length; i++) {
                    NtInfoItem item = NotifyCleanEngine.getControlInstance().parseNotification(activeNotifications[i]);
                    if(item != null && item.getPkgName().equals(packagename)){
                        if (NotifyCleanEngine.getControlInstance().isBoxCategory(item.getCategory())) {
                            NotifyCleanEngine.getControlInstance().addItem(item);
                        } else {
                            NotifyCleanEngine.getControlInstance().addItem(item);
                        }
                        cancelItem(item);
                    }
                }
                NotifyCleanEngine.getControlInstance().flushPending();
                NotifyCleanEngine.getControlInstance().refreshNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refreshCleanState() {
        // Asks the engine to reload its package lists; no handler message is involved.
        NotifyCleanEngine.getControlInstance().reloadPkgs();
    }
    /**
     * Applies handlePosted's per-item handling for other apps to every notification already shown,
     * without the guard logic. It then marks the engine connected, even when nothing is active,
     * and flushes and refreshes. An exception thrown before setConnected leaves the connection
     * state as it was and retries after 500 ms.
     */
    private void scanActiveNotifications() {

        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null && activeNotifications.length > 0) {
                for (int i = 0; i < activeNotifications.length; i++) {
                    NtInfoItem item = NotifyCleanEngine.getControlInstance().parseNotification(activeNotifications[i]);
                    if (item != null && !item.getPkgName().equals(NotifyCleanEngine.getContext().getPackageName())) {
                        if (item.isIgnored()) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putLong("postTime", item.getPostTime());
                            bundle.putString("pkName", item.getPkgName());
                            message.obj = bundle;
                            message.what = MSG_NOTIFY_CLEAN;
                            handler.sendMessage(message);
                        } else {
                            if (NotifyCleanEngine.getControlInstance().isBoxCategory(item.getCategory())) {
                                NotifyCleanEngine.getControlInstance().addItem(item);
                            } else {
                                NotifyCleanEngine.getControlInstance().addItem(item);
                            }
                            cancelItem(item);
                        }
                    }
                }
            }
            NotifyCleanEngine.getControlInstance().setConnected(true);
            NotifyCleanEngine.getControlInstance().flushPending();
            NotifyCleanEngine.getControlInstance().refreshNotification();
        } catch (Exception e) {
            handler.sendEmptyMessageDelayed(MSG_SCAN, 500);
        }
    }

    private void cancelItem(NtInfoItem item) {
        Logger.error("notify_box", "canceNt name is " + item.getPkgName());
        try {
            // Before API 21 a notification is cancelled by package, tag and id; from API 21 it is
            // cancelled by its key. Failures are only printed.
            if (Build.VERSION.SDK_INT < 21) {
                cancelNotification(item.getPkgName(), item.getTag(), item.getId());
            } else {
                cancelNotification(item.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
