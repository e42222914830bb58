/*
 * Helpers for finding the process name and for hex MD5 hashing, which CacheUtil uses for file
 * names.
 */
package com.zalvilor.ownadsdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Utils {

    /**
     * The name of process pid among the running processes, or null.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the service or the process list is unavailable, or when no running
        // process has that pid.
        if (am == null || am.getRunningAppProcesses() == null) return null;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) return info.processName;
        }
        return null;
    }

    /**
     * This process's name, read from /proc/self/cmdline.
     */
    public static String getProcessName() throws IOException {
        // The kernel's command line for this process holds its arguments separated by NUL bytes,
        // so the name is everything before the first NUL.
        FileInputStream in = new FileInputStream("/proc/self/cmdline");
        try {
            // Only the first 256 bytes are read, so a longer name is cut off there.
            byte[] buf = new byte[256];
            // On an empty file read returns -1; the loop then never runs and "" is returned.
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) end++;
            return new String(buf, 0, end).trim();
        } finally {
            in.close();
        }
    }

    public static String stringToMD5(String text) {
        try {
            // Hashes the UTF-8 bytes; the 16-byte digest becomes 32 lowercase hex characters.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // b & 0xff makes each byte non-negative so that %02x prints exactly two digits: -1
            // becomes "ff".
            for (byte b : hash) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, returns "".
            return "";
        }
    }
}
