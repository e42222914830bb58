/*
 * Shared setup for the app lock tests under Robolectric. resetSingletons clears process-wide
 * static fields through reflection, so each test builds the lock components from scratch.
 * installApp registers packages with the shadow PackageManager, and bringToForeground appends
 * usage events for the monitor to read. drawPattern lays a pattern view out and feeds it finger
 * events. Tests call resetSingletons first, then install apps and write settings, and only then
 * drive foreground changes and pattern input.
 */
package com.jalvavo.newcleaner.applock;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;

import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app lock tests: fresh singletons, installed apps, usage events, drawing. */
final class AppLockTestSupport {

    /**
     * Not instantiable; every helper is static.
     */
    private AppLockTestSupport() {
    }

    /** The app lock keeps process-wide singletons; each test starts them anew. */
    static void resetSingletons() throws Exception {
        com.baron.MPSharedPreferences.e.a(RuntimeEnvironment.getApplication(), "com.jalvavo.newcleaner.mpconfigprovider");
        // AlarmScheduler is not in the list below, so its instance carries over between tests;
        // cancelling it stops work a previous test left scheduled.
        com.jalvavo.newcleaner.applock.library.lock.service.monitor.AlarmScheduler.getInstance().cancel();
        // Each pair is a class name and one of its static fields. Clearing the field drops the
        // object a previous test left behind. A renamed class or field throws
        // ClassNotFoundException or NoSuchFieldException, which fails the test setup.
        String[][] fields = {
                {"com.jalvavo.newcleaner.applock.library.window.LockPreferences", "instance"},
                {"com.jalvavo.newcleaner.applock.config.AppLockSettings", "instance"},
                {"com.jalvavo.newcleaner.applock.config.AppLockConfig", "instance"},
                {"com.jalvavo.newcleaner.applock.common.PasswordManager", "instance"},
                {"com.jalvavo.newcleaner.applock.library.unlock.control.LockWindowManager", "instance"},
                {"com.jalvavo.newcleaner.applock.library.unlock.control.library.UnlockManager", "instance"},
                {"com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase", "helper"},
                {"com.jalvavo.newcleaner.applock.module.lock.core.LockManager", "instance"},
                {"com.jalvavo.newcleaner.applock.library.lock.service.monitor.MonitorImpl", "mMonitorEng"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The null receiver works only because every listed field is static; an instance field
            // would make Field.set throw a NullPointerException.
            field.set(null, null);
        }
    }

    /**
     * The label is stored both as the name and as the non-localized label, so code that loads the
     * app's label gets it back, such as the overlay title "Chat".
     */
    static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Static, so it is shared across calls and across tests in one JVM. It keeps event timestamps
     * strictly increasing even when two calls fall in the same millisecond.
     */
    private static long lastEventTime;

    /** The system reports pkg as moved to the foreground now (wall-clock time, always later than the last event). */
    static void bringToForeground(String pkg) {
        // If the last event was at 1000 and the clock still reads 1000, the new event gets 1001.
        // If the clock reads 5000, the new event gets 5000.
        long time = lastEventTime = Math.max(lastEventTime + 1, System.currentTimeMillis());
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".MainActivity")
                .setTimeStamp(time).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** Lays the view out and draws cells (row*3+column digits) on it with a finger. */
    static void drawPattern(LockPatternView view, String cells) {
        View root = view.getRootView();
        // The root is measured and laid out at exactly 1080x1920 so the view has a size before any
        // touch. Without this step getWidth is 0 and every point lands at 0,0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Width and height of one cell of the 3x3 grid.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length(); i++) {
            // Each character is a digit 0-8: cell / 3 is the row and cell % 3 the column, so cell
            // 5 is row 1, column 2.
            int cell = cells.charAt(i) - '0';
            // The finger aims at the centre of the cell. For a view 1080 wide, w is 360, and cell
            // 5 gives x = 360*2 + 180 = 900.
            float x = w * (cell % 3) + w / 2, y = h * (cell / 3) + h / 2;
            // The first cell presses down and each later cell moves, one event per cell; down
            // time, event time and meta state are all 0.
            view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting the finger ends the gesture; the coordinates of the up event do not matter.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
