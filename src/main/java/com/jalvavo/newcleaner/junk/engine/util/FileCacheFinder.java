/*
 * Measures the folders and files that cache rules name, and looks for media files below a folder.
 * scanDirectory walks a tree itself and feeds a ScanSizeCollector. scanPaths hands the work to
 * FileSizeUtils.measurePaths with an age filter. Both methods fill caller-owned long arrays by
 * slot and report through resultFlags[0] whether a shared ScanTimer cut the work short.
 */
package com.jalvavo.newcleaner.junk.engine.util;

import com.jalvavo.newcleaner.junk.engine.ScanSizeCollector;
import com.jalvavo.newcleaner.junk.engine.SizeProgressCallback;
import com.jalvavo.newcleaner.junk.engine.bean.JunkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Walks and measures the folders and files app cache rules name. */
public class FileCacheFinder {
    /**
     * Lower-case extensions only; hasMediaFiles lower-cases the text after the last dot before it
     * looks the name up here.
     */
    private static final List<String> MEDIA = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "mp4", "3gp", "mkv", "mp3", "aac", "ogg", "wav");

    /**
     * Walks path: sizeStats gets {bytes, folders, files}, dirStats {files, folders, empty folders},
     * and the collector each file and folder. resultFlags[0] is set when the timer ended the walk.
     * The filter argument, which callers leave null, is not used.
     */
    public boolean scanDirectory(String path, long[] sizeStats, FileSizeUtils.ScanTimer timer, ScanSizeCollector collector,
                                 long[] dirStats, Object unusedFilter, boolean[] resultFlags) {
        boolean done = walk(new File(path), 0, sizeStats, timer, collector, dirStats);
        // resultFlags must hold at least one slot; true here means the walk stopped early.
        resultFlags[0] = !done;
        return done;
    }

    /**
     * Depth-first walk that adds into the arrays the caller passed in; it returns false as soon as
     * the timer expires, and every caller up the stack then stops too.
     */
    private boolean walk(File file, int depth, long[] sizeStats, FileSizeUtils.ScanTimer timer, ScanSizeCollector collector, long[] dirStats) {
        if (timer != null && timer.isExpired()) {
            return false;
        }
        // listFiles gives null for a plain file and also for a folder that cannot be read, so both
        // are counted as a file of file.length() bytes.
        File[] children = file.listFiles();
        if (children == null) {
            sizeStats[0] += file.length();
            sizeStats[2]++;
            count(dirStats, 0);
            collector.onFileScanned(file.getPath(), file.length(), 1, 0, depth);
            return true;
        }
        // Every folder counts, the root included; an empty folder also bumps dirStats slot 2.
        sizeStats[1]++;
        count(dirStats, 1);
        if (children.length == 0) {
            count(dirStats, 2);
        }
        // Folders go to the collector with size 0 and their child count, and files with count 1,
        // with a final flag of 1 for folders and 0 for files.
        collector.onFileScanned(file.getPath(), 0, children.length, 1, depth);
        for (File child : children) {
            if (!walk(child, depth + 1, sizeStats, timer, collector, dirStats)) {
                return false;
            }
        }
        return true;
    }

    /**
     * dirStats is optional, so a null array is skipped; sizeStats and collector must not be null.
     */
    private static void count(long[] stats, int slot) {
        if (stats != null) {
            stats[slot]++;
        }
    }

    /**
     * Measures the paths (FileSizeUtils.measurePaths) counting, with onlyOld, only files older than
     * keepDays days; dirStats gets {files, folders, 0}. resultFlags[0] is set when the timer ended
     * the measure.
     */
    public boolean scanPaths(List<String> paths, JunkInfo.JunkCategory category, boolean recursive, boolean onlyOld, final int keepDays,
                             long[] sizeStats, long[] oldSums, FileSizeUtils.ScanTimer timer, List<String> filePaths,
                             SizeProgressCallback callback, long[] dirStats, boolean[] resultFlags) {
        boolean done = FileSizeUtils.measurePaths(paths, recursive, onlyOld, keepDays, sizeStats, oldSums, timer, filePaths, callback,
                new FileSizeUtils.FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // The filter accepts the files that are newer than keepDays, and
                        // measurePaths skips the accepted ones. With keepDays 3, a file changed 2
                        // days ago is left out and one changed 4 days ago is counted; 24L keeps
                        // the product in long arithmetic.
                        return System.currentTimeMillis() - file.lastModified() < keepDays * 24L * 60 * 60 * 1000;
                    }
                });
        // Copies the counts out of sizeStats {bytes, folders, files} into dirStats {files,
        // folders}; slot 2 is not written.
        if (dirStats != null) {
            dirStats[0] = sizeStats[2];
            dirStats[1] = sizeStats[1];
        }
        resultFlags[0] = !done;
        return done;
    }

    /** True when a picture, video or audio file lies within depth levels below dir. */
    public static boolean hasMediaFiles(FileSizeUtils.ScanTimer timer, String dir, int depth) {
        File[] children = FileSizeUtils.listFiles(dir);
        // An expired timer only ends the loop, so the method returns false, exactly as when
        // nothing was found.
        for (int i = 0; children != null && i < children.length && (timer == null || !timer.isExpired()); i++) {
            String name = children[i].getName();
            // A name with no dot gives lastIndexOf -1, so the whole name is tested as an
            // extension. A depth of 1 checks only direct files, and each level down lowers depth
            // by one.
            if (children[i].isFile() ? MEDIA.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())
                    : depth > 1 && hasMediaFiles(timer, children[i].getPath(), depth - 1)) {
                return true;
            }
        }
        return false;
    }
}
