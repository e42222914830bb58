/*
 * Lists and measures folders for the scan tasks. measurePaths and measure add byte, folder and
 * file counts into caller-owned arrays, with optional age filtering, and report sizes to a
 * progress callback. A ScanTimer shared across calls can end a measure once the scan is cancelled
 * or a deadline passes. isEmptyDir, getSizeInfo and the DirectoryHandle and FileNameList wrappers
 * give simpler views of a directory.
 */
package com.jalvavo.newcleaner.junk.engine.util;

import com.jalvavo.newcleaner.junk.engine.CancelChecker;
import com.jalvavo.newcleaner.junk.engine.SizeProgressCallback;
import com.jalvavo.newcleaner.junk.process.ScanController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Directory listing and measuring for the scan tasks. */
public class FileSizeUtils {

    /** Accepts the files a measure leaves out. */
    public interface FileFilter {
        boolean accept(File file);
    }

    /** Ends a long measure once the scan is cancelled or timeoutMs passed (checked every checkEvery calls). */
    public static class ScanTimer {
        private final ScanController controller;
        private final long timeoutMs;
        private final int checkEvery;
        /**
         * The deadline stays at MAX_VALUE until start() is called, so before that only
         * cancellation can expire the timer.
         */
        private long deadline = Long.MAX_VALUE;
        private int calls;
        private boolean expired;

        public ScanTimer(ScanController controller, long timeoutMs, int checkEvery) {
            this.controller = controller;
            this.timeoutMs = timeoutMs;
            this.checkEvery = checkEvery;
        }

        public void start() {
            deadline = System.currentTimeMillis() + timeoutMs;
            expired = false;
        }

        public void stop() {
            deadline = Long.MAX_VALUE;
        }

        /**
         * The controller and the clock are read only on every checkEvery-th call; with checkEvery
         * 50, calls 50, 100 and so on check them. Once expired is true it stays true until
         * start(), because stop() resets the deadline but not the flag.
         */
        public boolean isExpired() {
            if (!expired && ++calls % checkEvery == 0) {
                expired = controller != null && controller.isCancelled() || System.currentTimeMillis() > deadline;
            }
            return expired;
        }
    }

    /**
     * Adds {bytes, folders, files} below each path to sizeStats (below the first level only when
     * recursive). With onlyOld the files the filter accepts are left out, and the others also go
     * to oldSums ({bytes, files}) and filePaths. Each file's size goes to callback. False when the
     * timer ended the measure.
     */
    public static boolean measurePaths(List<String> paths, boolean recursive, boolean onlyOld, int keepDays, long[] sizeStats,
                                       long[] oldSums, ScanTimer timer, List<String> filePaths, SizeProgressCallback callback, FileFilter filter) {
        // Paths are measured in order and the sums add up across them; the first timeout stops the
        // rest, and the counts gathered so far are kept.
        for (String path : paths) {
            if (!measure(new File(path), recursive, onlyOld, sizeStats, oldSums, timer, filePaths, callback, filter)) {
                return false;
            }
        }
        return true;
    }

    private static boolean measure(File file, boolean recursive, boolean onlyOld, long[] sizeStats, long[] oldSums,
                                   ScanTimer timer, List<String> filePaths, SizeProgressCallback callback, FileFilter filter) {
        if (timer != null && timer.isExpired()) {
            return false;
        }
        if (file.isFile()) {
            // With onlyOld, a file the filter accepts is skipped entirely: it goes into no sum and
            // is not reported to the callback.
            if (onlyOld && filter != null && filter.accept(file)) {
                return true;
            }
            sizeStats[0] += file.length();
            sizeStats[2]++;
            // Without onlyOld, oldSums and filePaths are never touched, so they may be null; with
            // onlyOld, oldSums must not be null.
            if (onlyOld) {
                oldSums[0] += file.length();
                oldSums[1]++;
                if (filePaths != null) {
                    filePaths.add(file.getPath());
                }
            }
            if (callback != null) {
                // Sizes above Integer.MAX_VALUE are clamped so the cast to int cannot wrap to a
                // negative value.
                callback.onProgress((int) Math.min(Integer.MAX_VALUE, file.length()));
            }
            return true;
        }
        File[] children = file.listFiles();
        // A path that is neither a file nor a readable folder adds nothing and does not stop the
        // measure.
        if (children == null) {
            return true;
        }
        // The folder is counted even when recursive is false, so each top-level folder in paths
        // counts once.
        sizeStats[1]++;
        for (File child : children) {
            // When not recursive, subfolders are neither entered nor counted, and only the direct
            // files are measured.
            if ((recursive || child.isFile()) && !measure(child, recursive, onlyOld, sizeStats, oldSums, timer, filePaths, callback, filter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no file with content lies within depth levels below path. The last two arguments,
     * which callers leave null, are not used.
     */
    public static boolean isEmptyDir(String path, int depth, CancelChecker cancel, Object unused1, Object unused2) {
        // A missing or unreadable path counts as empty.
        File[] children = listFiles(path);
        if (children == null) {
            return true;
        }
        for (File child : children) {
            // Cancellation returns false, meaning not empty, so a cancelled check never reports a
            // folder as empty.
            if (cancel != null && cancel.isCancelled()) {
                return false;
            }
            // Zero-byte files do not count as content. A depth of 1 looks only at direct files,
            // and depth 2 also looks inside subfolders one level down.
            if (child.isFile() ? child.length() > 0 : depth > 1 && !isEmptyDir(child.getPath(), depth - 1, cancel, null, null)) {
                return false;
            }
        }
        return true;
    }

    /** The entries of a directory, or null. */
    public static File[] listFiles(String path) {
        return new File(path).listFiles();
    }

    /** Null when path is not a readable directory. */
    public static DirectoryHandle openDirectory(String path) {
        // list() gives null when the path is not a directory or cannot be read, and no handle is
        // made in that case.
        File dir = new File(path);
        String[] names = dir.list();
        return names == null ? null : new DirectoryHandle(names);
    }

    /**
     * Fills info with {bytes, folders, files} below path (path itself counts); the callback is
     * not used.
     */
    public static void getSizeInfo(String path, long[] info, Object callback) {
        // Adds to the counts already in info rather than resetting them; a path that does not
        // exist is not a file, so it still counts as one folder.
        File file = new File(path);
        if (file.isFile()) {
            info[0] += file.length();
            info[2]++;
            return;
        }
        info[1]++;
        String[] names = file.list();
        if (names != null) {
            for (String name : names) {
                getSizeInfo(new File(file, name).getPath(), info, null);
            }
        }
    }

    /**
     * Holds the names read when the handle was opened; after close(), listFileNames returns null.
     */
    public static class DirectoryHandle {
        private String[] names;

        DirectoryHandle(String[] names) {
            this.names = names;
        }

        public FileNameList listFileNames() {
            return names == null ? null : new FileNameList(names);
        }

        public void close() {
            names = null;
        }
    }

    /** The names of a directory's entries. */
    public static class FileNameList extends ArrayList<String> {
        /**
         * The names are copied into a new list, so release() clears that list only.
         */
        FileNameList(String[] names) {
            super(Arrays.asList(names));
        }

        public void release() {
            clear();
        }
    }
}
