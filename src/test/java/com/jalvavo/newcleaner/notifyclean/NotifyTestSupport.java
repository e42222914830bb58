/*
 * Fixtures for the notification-clean tests. installApp adds a package with a MAIN/LAUNCHER
 * activity. notification and sbn build posts the way the system would deliver them. freshEngine
 * rebuilds the NotifyCleanEngine singleton with cleaning on, CHAT allowed and SPAM blocked.
 * freshEngine must run before a test uses the engine, because it resets the shared instance and
 * the saved preferences that other tests changed.
 */
package com.jalvavo.newcleaner.notifyclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.jalvavo.newcleaner.notifyclean.util.IconCache;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Apps with a launcher entry, notifications from them, and a fresh engine for each test. */
public final class NotifyTestSupport {
    public static final String SPAM = "com.example.spam";
    public static final String CHAT = "com.example.chat";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the package and also gives it an activity with a MAIN/LAUNCHER filter, so the app
     * is known both as a package and as a launchable activity.
     */
    public static void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** A new engine over SPAM (blocked) and CHAT (allowed), with cleaning on. */
    public static NotifyCleanEngine freshEngine() throws Exception {
        // Clears the private static sInstance by reflection so NotifyCleanEngine.init builds a new
        // engine instead of returning the one from an earlier test.
        Field field = NotifyCleanEngine.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
        // IconCache is set up before the engine is created, and both apps are installed before
        // init, so the engine sees them when it loads.
        IconCache.init(context());
        installApp(SPAM);
        installApp(CHAT);
        NotifyCleanEngine.init(context());
        NotifyCleanChecker.setEnabled(context(), true);
        // The saved list is colon-delimited, with a colon on each side of every package, so
        // ":com.example.chat:" allows only CHAT.
        NotifyCleanChecker.setSavedPkgs(context(), ":" + CHAT + ":");
        NotifyCleanEngine engine = (NotifyCleanEngine) NotifyCleanEngine.getQueryInstance();
        engine.reloadPkgs();
        // Waits for main_list to be read on the engine's worker thread.
        Field worker = NotifyCleanEngine.class.getDeclaredField("mWorkHandler");
        worker.setAccessible(true);
        CountDownLatch loaded = new CountDownLatch(1);
        ((Handler) worker.get(engine)).post(loaded::countDown);
        loaded.await(5, TimeUnit.SECONDS);
        return engine;
    }

    public static Notification notification(CharSequence title, CharSequence text) {
        // The content intent targets SPAM and uses FLAG_IMMUTABLE, which newer platform levels
        // require for a PendingIntent.
        Intent open = new Intent(Intent.ACTION_VIEW).setPackage(SPAM);
        return new Notification.Builder(context()).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context(), 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    public static StatusBarNotification sbn(String pkg, int id, Notification notification) {
        // Builds a post from pkg with the given id, uid 10001, the current user and the current
        // time as post time; the tag, override group key and notification key are null.
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
