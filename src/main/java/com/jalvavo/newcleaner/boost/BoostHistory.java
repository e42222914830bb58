/*
 * Builds and saves one boost record per flag (1, 2 or 4), using the key prefix plus the flag, and
 * answers timing and size questions from those records. BoostRecorderHelper builds a record from a
 * JunkItem list and converts it to and from an underscore-joined string. saveBoostInfo passes that
 * string through com.baron.MPSharedPreferences under the flag's key and, for known flags, calls
 * LockPreferences and NotificationController. loadBoostInfo deserializes whatever the same key
 * yields. The is*Active checks compare a record's timestamp with a fixed window, and
 * getLastBoostTime and getBoostedSize combine only the first and third records.
 */
package com.jalvavo.newcleaner.boost;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.notification.NotificationController;

import java.util.ArrayList;
import java.util.List;

public class BoostHistory {

    public static final String PREFS_NAME = "boost_config";

    private static final String BOOSTED_INFO_KEY_PREFIX = "boosted_info_";
    public static final int TYPE_FIRST_FLAG = 1;
    public static final int TYPE_SECOND_FLAG = 2;
    public static final int TYPE_THIRD_FLAG = 4;

    /**
     * Both windows are 3 * 5 * 60 * 1000 = 900000 ms, so a record counts as active for 15 minutes
     * after its timestamp.
     */
    private static final int BOOST_WINDOW_MS = 3 * 5 * 60 * 1000;
    private static final int COOLDOWN_MS = 3 * 5 * 60 * 1000;

    public static class BoostRecorderHelper {
        public static final String SEPARATOR = "_";
        public long time;
        public long size;
        public int count;
        public int type;

        private BoostRecorderHelper() {}

        /**
         * Fields are joined with the separator in a fixed order, so time 5000, size 2048, count 3
         * and type 1 give "5000_2048_3_1"; deserialize reads them back by position.
         */
        private static String serialize(BoostRecorderHelper info) {
            return info.time + SEPARATOR + info.size + SEPARATOR + info.count + SEPARATOR + info.type;
        }

        /**
         * A null string, fewer than four parts or a non-numeric part throws inside the try and
         * yields null, which callers treat as no record.
         */
        private static BoostRecorderHelper deserialize(String serialized) {
            try {
                String[] parts = serialized.split(SEPARATOR);
                BoostRecorderHelper info = new BoostRecorderHelper();
                info.time = Long.parseLong(parts[0]);
                info.size = Long.parseLong(parts[1]);
                info.count = Integer.parseInt(parts[2]);
                info.type = Integer.parseInt(parts[3]);
                return info;
            } catch (Exception ignore) {
            }
            return null;
        }

        private static BoostRecorderHelper create(long time, long size, int count, int type) {
            BoostRecorderHelper info = new BoostRecorderHelper();
            info.time = time;
            info.size = size;
            info.count = count;
            info.type = type;
            return info;
        }

        /**
         * A null list counts as empty, giving size 0 and count 0. The timestamp is always the
         * current time, so each new record opens a fresh window.
         */
        public static BoostRecorderHelper fromListWithType(List<JunkItem> infos, int type) {
            if (infos == null) infos = new ArrayList<>(0);
            long total = 0;
            for (JunkItem info : infos) {
                total += info.memorySize;
            }
            return create(System.currentTimeMillis(), total, infos.size(), type);
        }

        /**
         * Same as fromListWithType with type 0.
         */
        public static BoostRecorderHelper fromList(List<JunkItem> infos) {
            if (infos == null) infos = new ArrayList<>(0);
            long total = 0;
            for (JunkItem info : infos) {
                total += info.memorySize;
            }
            return create(System.currentTimeMillis(), total, infos.size(), 0);
        }
    }

    /**
     * A null record is ignored. The flag picks the key suffix. Flag 2 sets the CPU notify value
     * and flags 1 and 4 set the boost notify value, and both then send the ongoing notification;
     * any other flag is only passed on under its key.
     */
    public static void saveBoostInfo(BoostRecorderHelper info, int flag) {
        if (info == null) {
            return;
        }
        String serialized = BoostRecorderHelper.serialize(info);
        com.baron.MPSharedPreferences.e.a(PREFS_NAME, 0).a().a(BOOSTED_INFO_KEY_PREFIX + flag, serialized).c();

        if (flag == BoostHistory.TYPE_SECOND_FLAG) {
            LockPreferences.getInstance(MyApplication.Companion.getCurrentInstance()).setNotifyCpu(3000);
            NotificationController.Companion.sendOngoingNotify(MyApplication.Companion.getCurrentInstance());
        } else if (flag == BoostHistory.TYPE_FIRST_FLAG || flag == BoostHistory.TYPE_THIRD_FLAG) {
            LockPreferences.getInstance(MyApplication.Companion.getCurrentInstance()).setNotifyBoost(2000);
            NotificationController.Companion.sendOngoingNotify(MyApplication.Companion.getCurrentInstance());
        }
    }

    private static BoostRecorderHelper loadBoostInfo(int flag) {
        String serialized = com.baron.MPSharedPreferences.e.a(PREFS_NAME, 0).a(BOOSTED_INFO_KEY_PREFIX + flag, null);
        return BoostRecorderHelper.deserialize(serialized);
    }

    public static boolean isSecondBoostActive() {
        BoostRecorderHelper info = loadBoostInfo(BoostHistory.TYPE_SECOND_FLAG);
        // A missing record or a non-positive timestamp means inactive; otherwise the record is
        // active while less than BOOST_WINDOW_MS has passed since its time.
        if (info != null && info.time > 0) {
            return System.currentTimeMillis() - info.time < BOOST_WINDOW_MS;
        }
        return false;
    }

    public static boolean isFirstBoostActive() {
        BoostRecorderHelper info = loadBoostInfo(BoostHistory.TYPE_FIRST_FLAG);
        if (info != null && info.time > 0) {
            return System.currentTimeMillis() - info.time < COOLDOWN_MS;
        }
        return false;
    }

    public static boolean isThirdBoostActive() {
        BoostRecorderHelper info = loadBoostInfo(BoostHistory.TYPE_THIRD_FLAG);
        if (info != null && info.time > 0) {
            return System.currentTimeMillis() - info.time < COOLDOWN_MS;
        }
        return false;
    }

    /**
     * Only the first and third records count; the second flag is not consulted.
     */
    public static boolean isAnyBoostActive() {
        return isFirstBoostActive() || isThirdBoostActive();
    }

    public static long getLastBoostTime() {
        BoostRecorderHelper first = loadBoostInfo(BoostHistory.TYPE_FIRST_FLAG);
        BoostRecorderHelper third = loadBoostInfo(BoostHistory.TYPE_THIRD_FLAG);
        // Each missing record maps to -1, so the result is -1 when neither record exists, and
        // otherwise the later of the two timestamps.
        long t1 = (first != null && first.time > 0) ? first.time : -1;
        long t3 = (third != null && third.time > 0) ? third.time : -1;
        return Math.max(t1, t3);
    }

    public static long getBoostedSize() {
        BoostRecorderHelper first = loadBoostInfo(BoostHistory.TYPE_FIRST_FLAG);
        BoostRecorderHelper third = loadBoostInfo(BoostHistory.TYPE_THIRD_FLAG);
        // A size counts only while its own record is still active. Example: first 300 active and
        // third 500 expired gives max(300, -1) = 300; with neither active both are -1 and the
        // result is clamped to 0.
        long s1 = (first != null && first.size > 0 && isFirstBoostActive()) ? first.size : -1;
        long s3 = (third != null && third.size > 0 && isThirdBoostActive()) ? third.size : -1;
        long size = Math.max(s1, s3);
        return size <= 0 ? 0 : size;
    }
}
