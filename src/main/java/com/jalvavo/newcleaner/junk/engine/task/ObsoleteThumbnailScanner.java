/*
 * Finds image thumbnails that can be removed and gathers them into one JunkItem3 result, telling
 * the listener each time the result grows. performScan checks cancellation, the SDK level and a
 * settings switch, then loads cached items into pathToItem so isInCache can test the module key.
 * It then runs three passes: extra thumbnails per image (findDuplicateThumbnails), thumbnails
 * whose image rows do not resolve to existing files, checked in batches by
 * addUnreferencedThumbnails, and files listed from DCIM/.thumbnails by collectThumbnailFiles that
 * no thumbnail row names. Each pass builds a new JunkItem3 from the current result, adds to it,
 * and sends an ItemUpdate with both before replacing result. pendingFiles must be filled by
 * collectThumbnailFiles before the thumbnail query loop removes matched paths from it.
 */
package com.jalvavo.newcleaner.junk.engine.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.jalvavo.basemodule.util.ResourceUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.junk.config.ScanSettings;
import com.jalvavo.newcleaner.junk.data.CacheItem;
import com.jalvavo.newcleaner.junk.engine.JunkDataManager;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem3;
import com.jalvavo.newcleaner.junk.engine.cache.CleanerConstants;
import com.jalvavo.newcleaner.junk.engine.util.FileSizeUtils;
import com.jalvavo.newcleaner.junk.process.ScanController;
import com.jalvavo.newcleaner.junk.process.ScanProgressListener;
import com.jalvavo.newcleaner.junk.process.Scanner;
import com.jalvavo.newcleaner.junk.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ObsoleteThumbnailScanner extends ScanProgressListener.BaseScanTask implements Scanner {

    public static final int STATE_IDLE = 1;
    public static final int STATE_CHECKING = 2;
    public static final int STATE_SCANNING = 3;
    public static final int STATE_DONE = 4;
    public static final int MSG_PROGRESS = 5;
    public static final int MSG_RESULT = 6;
    public static final int MSG_ERROR = 7;
    public static final int MSG_ITEM = 8;
    public static final int MSG_FINISH = 9;
    /**
     * Bit value 32, tested in performScan: when it is set and the module key is cached, the scan
     * stops after reporting the key.
     */
    public static final int FLAG_SKIP_CACHE = (1 << 5);
    public static final int FLAG_SKIP_FILES = (1 << 6);
    /**
     * Number of thumbnail entries gathered before one IN query is run, so each query names at most
     * 50 image ids.
     */
    static final int BATCH_SIZE = 50;
    static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns._ID};
    static final String[] THUMBNAIL_PROJECTION = new String[]{
            MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.KIND};
    private static final String TAG = "m";
    /**
     * Size of pathToItem after the last load; isInCache returns false while this is zero.
     */
    private int entryCount = 0;
    /**
     * Cached items keyed by CacheItem key, filled by loadCache and read by isInCache.
     */
    private ArrayMap<String, CacheItem> pathToItem = new ArrayMap<>();
    /**
     * Starts as -1, which has every bit set, so -1 & FLAG_SKIP_CACHE is 32 and the skip applies
     * unless setScanFlags clears that bit.
     */
    private int scanFlags = -1;
    /**
     * Full paths of files found in the thumbnail directory; performScan removes each path that a
     * thumbnail row names, and whatever is left is reported as files with no row.
     */
    HashSet<String> pendingFiles = new HashSet<String>();

    public void setScanFlags(int flags) {
        this.scanFlags = flags;
    }

    @Override
    public boolean scan(ScanController controller) {
        try {
            if (controller == null || !controller.isCancelled()) {
                performScan(controller);
            }
        } finally {
            if (listener != null) {
                // The second argument is 1 only when a controller is given and its state equals
                // STATE_CHECKING, otherwise 0.
                listener.onEvent(STATE_CHECKING, (controller == null || STATE_CHECKING != controller.getState()) ? 0 : 1
                        , 0, null);
            }
        }
        return true;
    }

    @Override
    public boolean isInCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Keys that contain a slash are reduced to what PathUtils.getFileName returns before the
        // lookup.
        if (key.contains("/")) {
            key = PathUtils.getFileName(key);
        }
        return entryCount > 0 && pathToItem.get(key) != null;
    }

    /**
     * Reads cache items at most once per instance: after the map has been filled, later calls
     * return at once.
     */
    private void loadCache() {
        if (!pathToItem.isEmpty()) {
            return;
        }
        entryCount = 0;
        pathToItem.clear();
        List<CacheItem> items = JunkDataManager.getCacheItems();
        if (items != null) {
            for (CacheItem item : items) {
                // Items with empty keys are skipped; for a repeated key the later item replaces
                // the earlier one in the map.
                if (!TextUtils.isEmpty(item.getKey())) {
                    pathToItem.put(item.getKey(), item);
                }
            }
            entryCount = pathToItem.size();
        }
    }

    private JunkItem3 findDuplicateThumbnails(ScanController controller
            , ContentResolver resolver, JunkItem3 result) {
        // If there are two or more thumbnails corresponding to the image, keeps the one which
        // has the largest id, and the others will be returned to caller.
        ArrayList<ThumbnailEntry> entries = new ArrayList<ThumbnailEntry>();
        Cursor cursor = null;
        JunkItem3 tmpResult = result;
        try {
            // The selection closes the bracket the provider puts around the WHERE text and opens a
            // new one at the end, so "0 == 0" always holds and GROUP BY with HAVING returns only
            // image ids that have more than one thumbnail row.
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
                    , new String[]{MediaStore.Images.Thumbnails.IMAGE_ID}
                    , "0 == 0) GROUP BY (image_id) HAVING (COUNT(image_id) > 1" //make sure 'where statement' is valid
                    , null
                    , null);
            while (cursor != null && cursor.moveToNext()) {
                if (controller != null && controller.isCancelled()) {
                    break;
                }
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                Cursor ref = null;
                try {
                    // Rows come in descending _id order, so the first entry added is the one with
                    // the largest id among rows whose files exist.
                    ref = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
                            , new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.Thumbnails.DATA}
                            , MediaStore.Images.Thumbnails.IMAGE_ID + "=?"
                            , new String[]{Integer.valueOf(id).toString()}
                            , "_id desc");
                    while (ref != null && ref.moveToNext()) {
                        int thumbnailId = ref.getInt(ref.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                        String path = ref.getString(ref.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        File file = new File(path);

                        // Rows whose files are missing or are not regular files are left out, so
                        // they count neither as the one kept nor as extras.
                        if (file.exists() && file.isFile()) {
                            ThumbnailEntry entry = new ThumbnailEntry();
                            entry.path = path;
                            entry.thumbnailId = thumbnailId;
                            entries.add(entry);
                        }
                    }
                    // For example, existing thumbnails with ids 9, 7 and 4 are added in that
                    // order; 9 is removed from the list and kept, while 7 and 4 are added to the
                    // result, raising its count by 2.
                    if (entries.size() > 1) {
                        Iterator<ThumbnailEntry> it = entries.iterator();
                        if (it != null && it.hasNext()) {
                            // Keep one, only delete duplicated thumbnails
                            it.next();
                            it.remove();
                        }
                        // The listener gets both the previous and the grown item, and the grown
                        // one becomes the base for the next image id.
                        JunkItem3 found = new JunkItem3(tmpResult);
                        for (ThumbnailEntry entry : entries) {
                            long size = new File(entry.path).length();
                            found.addPath(entry.path);
                            found.setSize(found.getSize() + size);
                            found.setCount(found.getCount() + 1);
                            found.addThumbnailId(entry.thumbnailId);

                        }
                        listener.onEvent(7, 1, 0, new ScanEvents.ItemUpdate(tmpResult, found));
                        tmpResult = found;
                    }
                    // The list is reused for each image id, so clearing it keeps one image's
                    // thumbnails out of the next image's set.
                    entries.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ref != null) {
                        ref.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tmpResult;
    }

    /**
     * Returns true when the directory is absent, leaving pendingFiles empty; performScan then
     * treats every thumbnail row as unlisted and skips it. Returns false only when the directory
     * cannot be opened, which makes performScan check each file on disk instead.
     */
    private boolean collectThumbnailFiles() {
        pendingFiles.clear();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/DCIM/.thumbnails/";

        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return true;
        }
        FileSizeUtils.DirectoryHandle dir = FileSizeUtils.openDirectory(path);
        if (dir == null) {
            return false;
        }
        FileSizeUtils.FileNameList filenames = dir.listFileNames();
        if (filenames != null) {
            for (String filename : filenames) {
                // Files whose names start with ".thumbdata" are never added, so they are neither
                // matched nor reported.
                if (PathUtils.getFileName(filename).startsWith(".thumbdata")) {
                    continue;
                }
                // Paths are built as the directory path plus the file name, and performScan
                // compares them as exact strings with the DATA column.
                pendingFiles.add(path + filename);
            }
            filenames.release();
        }
        dir.close();

        return true;
    }

    /**
     * Takes thumbnail entries keyed by image id and a where text such as "(12,15)", queries images
     * with those ids, and clears obsolete for each image whose file exists. Entries still marked
     * obsolete are added to result with their paths, sizes, thumbnail ids and image ids; returns
     * true if any was added. Returns false without querying when an argument is null or empty.
     */
    private boolean addUnreferencedThumbnails(ContentResolver resolver
            , ArrayMap<Integer, ThumbnailEntry> entries, String where, JunkItem3 result) {
        if (resolver == null || entries == null || TextUtils.isEmpty(where)
                || result == null || entries.isEmpty()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    MediaStore.Images.ImageColumns._ID + " IN " + where,
                    null,
                    null);
            String path = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                File file = new File(path);
                // An image row whose file is gone leaves its thumbnail marked obsolete.
                if (!file.exists()) {
                    continue;
                }
                ThumbnailEntry entry = entries.get(id);
                if (entry != null) {
                    // The image still exists, so its thumbnail is kept
                    entry.obsolete = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        boolean found = false;
        // Sizes are read from disk at this point, so a file removed since it was listed adds zero
        // bytes.
        for (ThumbnailEntry entry : entries.values()) {
            if (entry.obsolete) {
                long size = new File(entry.path).length();
                result.addPath(entry.path);
                result.setSize(result.getSize() + size);
                result.setCount(result.getCount() + 1);
                result.addThumbnailId(entry.thumbnailId);
                result.addImageId(entry.imageId);
                found = true;
            }
        }
        return found;
    }

    private void performScan(ScanController controller) {
        if (controller != null && controller.isCancelled()) {
            return;
        }
        // Returns at once below API level 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // The settings switch is on unless it has been set to false.
        boolean enabled = ScanSettings.getBoolean("junk_scan_flag_key", "junk_scan_obsolete_thumbnail_flag"
                , true);
        if (!enabled) {
            return;
        }
        loadCache();
        boolean notSkip = false;
        // When the module key is cached, the scan continues only if FLAG_SKIP_CACHE is clear, and
        // the result is then marked as in cache.
        if (isInCache("{BBC68FE2-151C-4a94-AD5C-DC37F6A5C852}")) {
            if (listener != null) {
                listener.onEvent(MSG_ITEM, 0, 0, "{BBC68FE2-151C-4a94-AD5C-DC37F6A5C852}");
            }
            if ((scanFlags & FLAG_SKIP_CACHE) != 0) {
                return;
            }
            notSkip = true;
        }
        ContentResolver resolver = MyApplication.Companion.getCurrentInstance().getApplicationContext().getContentResolver();
        String tag = ResourceUtils.getString2(MyApplication.Companion.getCurrentInstance(), R.string.junk_tag_RF_ObsoleteImageThumbnails);

        JunkItem3 result = new JunkItem3(CleanerConstants.CacheType.USELESSTHUMBNAIL);
        result.setTitle(tag);
        result.setDescription(tag);
        result.setSelected(true);
        result.setRiskLevel(1);
        result.setAdvice(1);
        result.setModuleId("{BBC68FE2-151C-4a94-AD5C-DC37F6A5C852}");

        applyTag(result, "{BBC68FE2-151C-4a94-AD5C-DC37F6A5C852}");
        if (notSkip) {
            result.setInCache(true);
        }
        if (listener != null) {
            // These two events go out before any query; the second carries 4000 as its third
            // argument.
            listener.onEvent(3, 0, 0, null);
            listener.onEvent(4, 0, 4000, null);
        }
        result = findDuplicateThumbnails(controller, resolver, result);

        // hasList chooses how rows are filtered: by membership in pendingFiles when true, by a
        // file existence check when false.
        boolean hasList = collectThumbnailFiles();
        Cursor cursor = null;
        try {
            // Query all thumbnails and check the one that corresponds to the deleted image file
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
                    , THUMBNAIL_PROJECTION
                    , null
                    , null
                    , null);
            // With no thumbnail rows the method returns here, so the pass over unlisted files does
            // not run either.
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            ArrayMap<Integer, ThumbnailEntry> entries = new ArrayMap<>();
            // The IN list is built as "(" plus ids joined by commas; the length check adds a comma
            // before every id but the first, so ids 12 and 15 give "(12,15)".
            String where = "(";
            String image = "";
            int id;
            int imageId;
            while (cursor != null && cursor.moveToNext()) {
                image = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                if (hasList) {
                    if (!pendingFiles.contains(image)) {
                        continue;
                    }
                    // Known to the media store; the files left in the set have no entry there
                    pendingFiles.remove(image);
                } else {
                    File file = new File(image);
                    if (!file.exists()) {
                        continue;
                    }
                }
                ThumbnailEntry entry = new ThumbnailEntry();
                entry.path = image;
                entry.thumbnailId = id;
                entry.imageId = imageId;
                entry.obsolete = true; // Assume the image is missing until it is found
                if (where.length() != 1) {
                    where += ",";
                }

                where += Long.toString(imageId);
                // Entries are keyed by image id: if two rows share an image id, only the later
                // row's entry is kept, though the id appears twice in the IN list.
                entries.put(imageId, entry);

                // Cancellation is checked after the entry is added; a batch cut short here is
                // dropped, because the method returns after the loop.
                if (controller != null && controller.isCancelled()) {
                    break;
                }
                // When the 50th entry is added, the list is closed, queried and then reset, so the
                // next batch starts again from "(".
                if (entries.size() >= BATCH_SIZE) {
                    where += ")";
                    JunkItem3 found = new JunkItem3(result);
                    boolean exists;
                    exists = addUnreferencedThumbnails(resolver, entries, where, found);
                    entries.clear();
                    if (exists) {
                        if (listener != null && 0 != found.getCount()) {
                            listener.onEvent(7, 1, 0, new ScanEvents.ItemUpdate(result, found));
                        }
                        result = found;
                    }
                    where = "(";
                }
            }
            // The cursor is closed and set to null here so that the finally block does not close
            // it a second time.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            if (controller != null && controller.isCancelled()) {
                return;
            }
            // Handles the last batch of fewer than 50 entries that the loop left.
            if (!entries.isEmpty()) {
                where += ")";
                JunkItem3 found = new JunkItem3(result);
                boolean exists = addUnreferencedThumbnails(resolver, entries, where, found);
                if (exists) {
                    if (listener != null && 0 != found.getCount()) {
                        listener.onEvent(7, 1, 0, new ScanEvents.ItemUpdate(result, found));
                    }
                    result = found;
                }
            }

            // Files in the thumbnail directory that no row named are added by path and size only,
            // with no thumbnail or image ids.
            if (!pendingFiles.isEmpty()) {
                // Thumbnail files that have no entry in the media store
                JunkItem3 found = new JunkItem3(result);
                for (String fullPath : pendingFiles) {
                    long size = new File(fullPath).length();
                    found.addPath(fullPath);
                    found.setSize(found.getSize() + size);
                    found.setCount(found.getCount() + 1);
                }
                if (listener != null && 0 != found.getCount()) {
                    listener.onEvent(7, 1, 0, new ScanEvents.ItemUpdate(result, found));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void applyTag(JunkItem3 junkItem3, String pkg) {

    }

    /**
     * One thumbnail row as used by the scan passes; findDuplicateThumbnails sets only path and
     * thumbnailId, while performScan also sets imageId and starts obsolete as true.
     */
    class ThumbnailEntry {
        public String path;
        public int thumbnailId;
        public int imageId;
        public boolean obsolete;
    }
}
