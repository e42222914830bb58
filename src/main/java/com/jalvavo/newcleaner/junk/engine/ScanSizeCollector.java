/*
 * Adds up counts over one walk. Calls deeper than maxDepth are ignored; a report with dirCount
 * above 0 counts as folders, and otherwise its fileCount counts as files. The counts are never
 * reset, so reusing one collector keeps adding to them.
 */
package com.jalvavo.newcleaner.junk.engine;

/**
 * Counts what a folder walk (FileCacheFinder.scanDirectory) reports: files (fileCount 1), folders
 * (dirCount 1, fileCount = their entries) and empty folders, down to maxDepth (-1: all).
 */
public class ScanSizeCollector {
    private int maxDepth = -1;
    private int fileCount;
    private int folderCount;
    private int emptyFolderCount;

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public void onFileScanned(String path, long size, int fileCount, int dirCount, int depth) {
        // For example, maxDepth 2 skips depth 3, while -1 or any other negative value keeps every
        // depth.
        if (maxDepth >= 0 && depth > maxDepth) {
            return;
        }
        if (dirCount > 0) {
            folderCount += dirCount;
            // A folder report with fileCount 0 also counts as an empty folder. For example,
            // dirCount 1 with fileCount 0 adds one folder and one empty folder, and a folder's
            // entries are never added to the file count.
            if (fileCount == 0) {
                emptyFolderCount++;
            }
        } else {
            this.fileCount += fileCount;
        }
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public int getEmptyFolderCount() {
        return emptyFolderCount;
    }

    public String getScanInfo() {
        return "files=" + fileCount + " folders=" + folderCount + " empty=" + emptyFolderCount;
    }
}
