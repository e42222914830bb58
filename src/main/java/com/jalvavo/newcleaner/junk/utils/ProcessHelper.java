/*
 * Singleton front for reading the running processes; it only forwards to RunningProcessReader,
 * passing the context through.
 */
package com.jalvavo.newcleaner.junk.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.jalvavo.newcleaner.boost.RunningProcessReader;

import java.util.List;

/** The running app processes (as the boost scan reads them, RunningProcessReader). */
public class ProcessHelper {
    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final ProcessHelper INSTANCE = new ProcessHelper();

    public static ProcessHelper getInstance() {
        return INSTANCE;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        return RunningProcessReader.getRunningProcesses(context);
    }
}
