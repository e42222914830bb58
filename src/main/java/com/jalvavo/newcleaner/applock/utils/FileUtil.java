/*
 * Zip extraction, recursive deletion, and reading a whole stream or HTTP response as text. unzip
 * checks each entry's resolved path against the target folder before writing, and any I/O failure
 * leaves the files already extracted on disk.
 */
package com.jalvavo.newcleaner.applock.utils;

import com.jalvavo.newcleaner.virusengine.net.HttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the theme store and the pendant icons.
 */
public class FileUtil {

    /** Unpacks the zip into the folder; throws a RuntimeException when it cannot. */
    public static void unzip(File zip, String toPath) {
        File root = new File(toPath);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName());
                // Compares canonical paths with a trailing separator. With root /data/t, the entry
                // ../t2/a resolves to /data/t2/a, which only shares the prefix /data/t, so it is
                // rejected.
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the parent folders for a file entry whose folder entry is absent or
                // comes later in the archive.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes a file or a folder with its contents. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first because File.delete fails on a non-empty folder;
            // listFiles gives null for a plain file, which ends the recursion.
            for (File child : children) delete(child);
        }
        file.delete();
    }

    public static String readString(HttpConnection.Response response) {
        return response.string();
    }

    public static String readString(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream and leaves closing the stream to the caller. The bytes are
        // decoded as UTF-8 only at the end, so multibyte characters split across reads stay
        // intact.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
