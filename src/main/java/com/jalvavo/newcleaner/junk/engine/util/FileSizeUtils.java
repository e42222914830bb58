package com.jalvavo.newcleaner.junk.engine.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Directory listing for the scan tasks. */
public class FileSizeUtils {

    /** Null when path is not a readable directory. */
    public static DirectoryHandle openDirectory(String path) {
        File dir = new File(path);
        String[] names = dir.list();
        return names == null ? null : new DirectoryHandle(names);
    }

    /**
     * Fills info with {bytes, folders, files} below path (path itself counts); the callback is
     * not used.
     */
    public static void getSizeInfo(String path, long[] info, Object callback) {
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
        FileNameList(String[] names) {
            super(Arrays.asList(names));
        }

        public void release() {
            clear();
        }
    }
}
