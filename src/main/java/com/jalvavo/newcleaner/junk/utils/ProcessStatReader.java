/*
 * Reads the first line of the kernel's stat file for one process id.
 */
package com.jalvavo.newcleaner.junk.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/** A process's /proc/PID/stat line; null when it cannot be read. */
public class ProcessStatReader {
    public static String read(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
