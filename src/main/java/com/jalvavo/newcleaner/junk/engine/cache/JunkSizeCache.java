/*
 * Keeps one persisted long value per junk category, selected by the TYPE_ constants, behind a
 * single eagerly created instance. getTypeCache creates one TypeSizeCache per type the first time
 * that type is asked for. Each TypeSizeCache reads its value from SizePreferences on first access
 * and writes every change back, so values survive a restart. getJunkSize reads a value, updateSize
 * overwrites it and deductSize subtracts a cleaned amount; the last two post the new value through
 * SystemMonitor when the type is TYPE_STD_JUNK. A value of -1 means no usable size is known, and
 * getJunkSize and deductSize also return -1 for a type without a cache.
 */
package com.jalvavo.newcleaner.junk.engine.cache;

import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.junk.scan.JunkConfig;
import com.jalvavo.newcleaner.junk.data.prefs.SizePreferences;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngine;
import com.jalvavo.newcleaner.junk.utils.system.SystemMonitor;

public class JunkSizeCache {
    // 标准垃圾缓存值
    public static final int TYPE_STD_JUNK = 1;
    // 高级垃圾缓存值
    public static final int TYPE_ADV_JUNK = 2;
    public static final int TYPE_ZEUS_CLEAN_JUNK = 3;
    // video
    public static final int TYPE_VIDEO_CLEAN_JUNK_SIZE = 4;
    // video
    public static final int TYPE_VIDEO_CLEAN_JUNK_NUM = 5;
    // 图片回收站
    public static final int TYPE_PIC_RECYCLE_IN_ADV = 6;
    // 进程垃圾
    public static final int TYPE_PROC_JUNK = 7;
    public static final int TYPE_RUB_ADV_JUNK = 8;
    // APK文件
    public static final int TYPE_APK_JUNK = 9;

    // 下载垃圾
    public static final int TYPE_DOWNLOAD_JUNK = 10;

    // 蓝牙垃圾
    public static final int TYPE_BLUETOOTH_JUNK = 11;

    /**
     * getTypeCache has no cache for this type, so reads and deductions with it return -1 and
     * updates with it are ignored.
     */
    public static final int TYPE_NONE = 0;
    private static final String TAG = "o";
    /**
     * Created when the class loads, so getInstance needs no locking; the per-type caches inside it
     * are still created lazily.
     */
    private static JunkSizeCache INSTANCE = new JunkSizeCache();
    private JunkEngine engine = null;
    /**
     * Each of these stays null until getTypeCache is first asked for its type, and the shown code
     * never replaces it after that.
     */
    private TypeSizeCache stdJunkCache = null;
    private TypeSizeCache advJunkCache = null;
    private TypeSizeCache zeusCleanCache = null;
    private TypeSizeCache videoCleanSizeCache = null;
    private TypeSizeCache videoCleanNumCache = null;
    private TypeSizeCache picRecycleCache = null;
    private TypeSizeCache procJunkCache = null;
    private TypeSizeCache rubAdvCache = null;
    private TypeSizeCache apkJunkCache = null;
    private TypeSizeCache downloadJunkCache = null;
    private TypeSizeCache bluetoothJunkCache = null;

    private JunkSizeCache() {
    }

    public static JunkSizeCache getInstance() {
        return INSTANCE;
    }

    /**
     * Returns -1 when JunkConfig reports caching disabled or the type has no cache; otherwise it
     * returns the cached value, which is itself -1 when nothing was ever stored. Example: after
     * updateSize(TYPE_APK_JUNK, 4096) this returns 4096 until the next update or deduction.
     */
    public long getJunkSize(int type) {
        if (!JunkConfig.isCacheDisabled()) {
            TypeSizeCache cache = getTypeCache(type);
            if (cache != null) {
                return cache.getSize();
            }
        }
        return -1;
    }

    /**
     * Unlike getJunkSize, this does not check JunkConfig.isCacheDisabled, so deductions are still
     * persisted while reads are switched off. Returns the size left after subtracting, clamped to
     * -1 if it would go negative, or -1 when the type has no cache or no size was known before.
     * Example: with 500 stored, deducting 200 gives 300; deducting 600 from that 300 stores and
     * returns -1.
     */
    public long deductSize(int type, long size) {
        TypeSizeCache cache = getTypeCache(type);
        if (cache != null) {
            long s = cache.consume(size);
            // Only the standard junk total is posted, and the value sent with the event is the new
            // stored value, including -1.
            if (TYPE_STD_JUNK == type) {
                SystemMonitor.getInstance().post(SystemMonitor.EVENT_STD_JUNK_SIZE_CHANGED, null, s);
            }
            return s;
        }
        return -1;
    }

    /**
     * Replaces the stored value outright, without reading the old one. A negative size is stored
     * as -1, and the value posted for TYPE_STD_JUNK is the value after that clamping. A type
     * without a cache is ignored.
     */
    public void updateSize(int type, long size) {
        TypeSizeCache cache = getTypeCache(type);
        if (cache != null) {
            long s = cache.setSize(size);
            if (TYPE_STD_JUNK == type) {
                SystemMonitor.getInstance().post(SystemMonitor.EVENT_STD_JUNK_SIZE_CHANGED, null, s);
            }
        }
    }


    /**
     * Holds one category's value in memory and mirrors it to SizePreferences under prefKey. Every
     * read and write of cachedSize happens while LOCK is held, so a load from preferences and an
     * update of the same type cannot interleave.
     */
    private static class TypeSizeCache {
        private final int type;
        private final String prefKey;
        /**
         * Each instance has its own monitor, so updating one category never blocks work on
         * another.
         */
        private Object LOCK = new Object();
        // -2 means not yet loaded from preferences
        private long cachedSize = -2;

        public TypeSizeCache(int type) {
            this.type = type;
            // Maps each type to its preference key. A type outside the constants gets a null key,
            // and its value then lives only in memory. getTypeCache constructs only the known
            // types, so calls through it never reach this default.
            switch (type) {
                case TYPE_STD_JUNK:
                    prefKey = "cm_std_junk_size";
                    break;
                case TYPE_ADV_JUNK:
                    prefKey = "cm_adv_junk_size";
                    break;
                case TYPE_ZEUS_CLEAN_JUNK:
                    prefKey = "cm_zeus_clean_junk_size";
                    break;
                case TYPE_VIDEO_CLEAN_JUNK_SIZE:
                    prefKey = "cm_video_clean_junk_size";
                    break;
                case TYPE_VIDEO_CLEAN_JUNK_NUM:
                    prefKey = "cm_video_clean_junk_num";
                    break;
                case TYPE_PIC_RECYCLE_IN_ADV:
                    prefKey = "cm_is_pic_recycle_in_adv";
                    break;
                case TYPE_PROC_JUNK:
                    prefKey = "cm_proc_junk_size";
                    break;
                case TYPE_RUB_ADV_JUNK:
                    prefKey = "cm_rub_adv_junk_size";
                    break;
                case TYPE_APK_JUNK:
                    prefKey = "cm_apk_junk_size";
                    break;
                case TYPE_DOWNLOAD_JUNK:
                    prefKey = "cm_download_junk_size";
                    break;
                case TYPE_BLUETOOTH_JUNK:
                    prefKey = "cm_bluetooth_junk_size";
                    break;
                default:
                    prefKey = null;
                    break;
            }
        }

        public long getSize() {
            long size;
            synchronized (LOCK) {
                // Loads only while the sentinel -2 is still present. Preferences return -1 for a
                // key that was never written, so after the first load the value is at least -1 and
                // the read is not repeated. With an empty key nothing is read and -2 is returned.
                if (cachedSize < -1 && !TextUtils.isEmpty(prefKey)) {
                    cachedSize = SizePreferences.getInstance(MyApplication.Companion.getContext()).getLong(prefKey, -1);
                }
                size = cachedSize;
            }
            Logger.d("JSM", "Q: type(%d) %d", type, size);
            return size;
        }

        public long consume(long size) {
            long r;
            synchronized (LOCK) {
                // getSize takes LOCK again, which works because Java monitors are reentrant. The
                // call forces the lazy load before anything is subtracted.
                if (cachedSize < -1) {
                    cachedSize = getSize();
                }
                // A negative value means no size is known, so there is nothing to subtract from;
                // it is returned without writing anything.
                if (cachedSize < 0) {
                    Logger.d("JSM", "S: type(%d) %d", type, cachedSize);
                    return cachedSize;
                }
                // saveSize persists the difference and updates cachedSize, so r holds the clamped
                // result. Example: 300 - 400 is stored as -1, not -100.
                saveSize(cachedSize - size);
                r = cachedSize;
            }
            Logger.d("JSM", "S: type(%d) %d", type, r);
            return r;
        }

        /**
         * Writes without loading first, because the old value is not needed. The returned value is
         * the clamped value that saveSize kept.
         */
        public long setSize(long size) {
            long r;
            synchronized (LOCK) {
                saveSize(size);
                r = cachedSize;
            }
            Logger.d("JSM", "N: type(%d) %d", type, r);
            return r;
        }

        /**
         * Every negative input becomes -1, so storage only ever holds -1 or a non-negative value,
         * and -2 stays free as the not-loaded marker. consume and setSize already hold LOCK when
         * they call this; taking it again here is reentrant.
         */
        private void saveSize(long size) {
            if (size < 0) {
                size = -1;
            }
            synchronized (LOCK) {
                if (!TextUtils.isEmpty(prefKey)) {
                    SizePreferences.getInstance(MyApplication.Companion.getContext()).putLong(prefKey, size);
                }
                cachedSize = size;
            }
        }
    }

    private JunkEngine getEngine() {
        JunkEngine e = engine;
        return engine;
    }

    /**
     * Creates each category's cache on its first request by checking, locking on this object and
     * checking again, so concurrent first calls for the same type share one instance. Returns null
     * for TYPE_NONE and for any value outside 1 to 11.
     */
    private TypeSizeCache getTypeCache(int type) {

        switch (type) {

            case TYPE_STD_JUNK:
                if (stdJunkCache == null) {
                    synchronized (this) {
                        if (stdJunkCache == null) {
                            stdJunkCache = new TypeSizeCache(type);
                        }
                    }
                }
                return stdJunkCache;

            case TYPE_ADV_JUNK:
                if (advJunkCache == null) {
                    synchronized (this) {
                        if (advJunkCache == null) {
                            advJunkCache = new TypeSizeCache(type);
                        }
                    }
                }
                return advJunkCache;

            case TYPE_ZEUS_CLEAN_JUNK:
                if (zeusCleanCache == null) {
                    synchronized (this) {
                        if (zeusCleanCache == null) {
                            zeusCleanCache = new TypeSizeCache(type);
                        }
                    }
                }
                return zeusCleanCache;

            case TYPE_VIDEO_CLEAN_JUNK_SIZE:
                if (videoCleanSizeCache == null) {
                    synchronized (this) {
                        if (videoCleanSizeCache == null) {
                            videoCleanSizeCache = new TypeSizeCache(type);
                        }
                    }
                }
                return videoCleanSizeCache;

            case TYPE_VIDEO_CLEAN_JUNK_NUM:
                if (videoCleanNumCache == null) {
                    synchronized (this) {
                        if (videoCleanNumCache == null) {
                            videoCleanNumCache = new TypeSizeCache(type);
                        }
                    }
                }
                return videoCleanNumCache;
            case TYPE_PIC_RECYCLE_IN_ADV:
                if (picRecycleCache == null) {
                    synchronized (this) {
                        if (picRecycleCache == null) {
                            picRecycleCache = new TypeSizeCache(type);
                        }
                    }
                }
                return picRecycleCache;

            case TYPE_PROC_JUNK:
                if (procJunkCache == null) {
                    synchronized (this) {
                        if (procJunkCache == null) {
                            procJunkCache = new TypeSizeCache(type);
                        }
                    }
                }
                return procJunkCache;

            case TYPE_RUB_ADV_JUNK:
                if (rubAdvCache == null) {
                    synchronized (this) {
                        if (rubAdvCache == null) {
                            rubAdvCache = new TypeSizeCache(type);
                        }
                    }
                }
                return rubAdvCache;

            case TYPE_APK_JUNK:
                if (apkJunkCache == null) {
                    synchronized (this) {
                        if (apkJunkCache == null) {
                            apkJunkCache = new TypeSizeCache(type);
                        }
                    }
                }
                return apkJunkCache;

            case TYPE_DOWNLOAD_JUNK:
                if (downloadJunkCache == null) {
                    synchronized (this) {
                        if (downloadJunkCache == null) {
                            downloadJunkCache = new TypeSizeCache(type);
                        }
                    }
                }
                return downloadJunkCache;

            case TYPE_BLUETOOTH_JUNK:
                if (bluetoothJunkCache == null) {
                    synchronized (this) {
                        if (bluetoothJunkCache == null) {
                            bluetoothJunkCache = new TypeSizeCache(type);
                        }
                    }
                }
                return bluetoothJunkCache;
        }

        return null;
    }
}
