/*
 * Walks /proc afresh on every call and turns each numeric directory with a readable cmdline into a
 * ProcessInfo, taking the uid from the status file. isAppProcess then narrows that list to
 * installed apps. No state is kept between calls.
 */
package com.jalvavo.newcleaner.virusengine.boost;

import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The running processes as /proc lists them (since Android 7 only this app's own are visible).
 */
public class ProcessManager {

    public static List<ProcessInfo> getRunningProcesses() {
        List<ProcessInfo> processes = new ArrayList<>();
        // listFiles gives null when /proc cannot be listed, and that yields an empty list rather
        // than an exception.
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return processes;
        }
        for (File dir : dirs) {
            // Only numeric names are process directories; entries such as self or meminfo are
            // skipped.
            if (!TextUtils.isDigitsOnly(dir.getName())) {
                continue;
            }
            String name = readLine(new File(dir, "cmdline"));
            // Kernel threads and processes whose cmdline cannot be read give an empty or null name
            // and are left out.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            ProcessInfo info = new ProcessInfo();
            info.pid = Integer.parseInt(dir.getName());
            info.processName = name.trim();
            int colon = info.processName.indexOf(':');
            // The package is the part before the first colon, so com.example.app:remote gives
            // com.example.app; a name with no colon is its own package.
            info.packageName = colon < 0 ? info.processName : info.processName.substring(0, colon);
            info.uid = readUid(new File(dir, "status"));
            processes.add(info);
        }
        return processes;
    }

    /** A process of an installed app: an app uid and a package-like name. */
    public static boolean isAppProcess(ProcessInfo info) {
        // A uid of -1 from an unreadable status file fails the first test; a name containing a
        // slash, such as a binary path, fails the last.
        return info.uid >= Process.FIRST_APPLICATION_UID && info.packageName.contains(".") && !info.packageName.contains("/");
    }

    private static String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // cmdline holds NUL-separated arguments, so splitting on NUL keeps only the first one,
            // the program name.
            return line == null ? null : line.split("\0")[0];
        } catch (Exception e) {
            return null;
        }
    }

    private static int readUid(File status) {
        try (BufferedReader reader = new BufferedReader(new FileReader(status))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Uid:")) {
                    // The Uid line lists the real, effective, saved and filesystem uids; the first
                    // of them, the real uid, is taken.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (Exception ignored) {
        }
        // -1 when the file cannot be read, has no Uid line, or its value does not parse.
        return -1;
    }

    public static class ProcessInfo {
        public String packageName;
        public String processName;
        public int pid;
        public int uid;
    }
}
