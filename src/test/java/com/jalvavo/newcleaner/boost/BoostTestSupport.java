/*
 * Builds the device state the boost tests read. setRunning replaces the shadow ActivityManager's
 * process list, always with this app first, and sets fixed memory figures. process and game create
 * process entries. boostedMinutesAgo writes a boost record backdated by a number of minutes, which
 * the boost screens compare against their time windows.
 */
package com.jalvavo.newcleaner.boost;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/** Running apps and memory set on the shadow ActivityManager, and a clock that runs until done. */
final class BoostTestSupport {
    static final String GAME = "com.example.game";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE));
    }

    static RunningAppProcessInfo process(String pkg, int pid, int uid, int importance) {
        // The process name is the package, and the process holds that single package.
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        info.uid = uid;
        info.importance = importance;
        return info;
    }

    /** This app in the foreground, plus the given apps; 4 GiB of memory with 1 GiB free. */
    static void setRunning(RunningAppProcessInfo... others) {
        List<RunningAppProcessInfo> list = new ArrayList<>();
        // This app always comes first and is in the foreground, so scans see their own process
        // among the others.
        list.add(process(context().getPackageName(), Process.myPid(), Process.myUid(),
                RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        for (RunningAppProcessInfo info : others) list.add(info);
        activityManager().setProcesses(list);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB of total memory; 1L << 30 is 1 GiB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        activityManager().setMemoryInfo(memory);
    }

    static RunningAppProcessInfo game() {
        return process(GAME, 3999901, 10501, RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /** Stores a boost record of the given flag made minutesAgo minutes ago. */
    static void boostedMinutesAgo(int flag, long minutesAgo) {
        // 61 minutes gives now minus 3,660,000 ms.
        long time = System.currentTimeMillis() - minutesAgo * 60 * 1000;
        // The record is stored under "boosted_info_" plus the flag, as the timestamp followed by
        // "_0_1_" and the flag.
        com.baron.MPSharedPreferences.e.a(BoostHistory.PREFS_NAME, 0).a()
                .a("boosted_info_" + flag, time + "_0_1_" + flag).c();
    }
}
