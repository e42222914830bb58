/*
 * Caches captured notifications for a notification-cleaning feature, stores them through
 * NotificationDao, and sums them up in an ongoing status-bar notification. Each NtInfoItem sits in
 * a map by its map key and is indexed two ways: a flat timeline of NtTLItem entries, newest first,
 * and one NtTLItemGroup per package, ordered by each group's newest post time. Per-package clean
 * settings come from a saved string of colon-wrapped package names read through
 * NotifyCleanChecker, and are cached as AppIconInfo. init must run before the static accessors,
 * and reloadPkgs fills package data before it starts the one-time database load on a worker
 * thread. Most edits to the timelines end by rebuilding the summary notification and saving the
 * item count.
 */
package com.jalvavo.newcleaner.notifyclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationListManageActivity;
import com.jalvavo.newcleaner.UI.antivirus.NotificationListFragment;
import com.jalvavo.newcleaner.notifyclean.api.NotifyCleanControl;
import com.jalvavo.newcleaner.notifyclean.api.NotifyCleanQuery;
import com.jalvavo.newcleaner.notifyclean.modle.AppIconInfo;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.notifyclean.modle.NotifyIgnoreList;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItemGroup;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItems;
import com.jalvavo.newcleaner.notifyclean.provider.NotificationDao;
import com.jalvavo.newcleaner.notifyclean.service.NotificationMonitor;
import com.jalvavo.newcleaner.notifyclean.store.NotifyListener;
import com.jalvavo.newcleaner.notifyclean.util.IconCache;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyCleanEngine implements NotifyCleanControl, NotifyCleanQuery {
    /**
     * Each category flag is a single bit, so loadTags can OR several categories into one value for
     * a tag; categoryFlag returns -1 for a category it does not know.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_COMMUNICATION = 1;
    public static final int FLAG_FINANCE = 2;
    public static final int FLAG_HEALTH_AND_FITNESS = 4;
    public static final int FLAG_MUSIC_AND_AUDIO = 8;
    public static final int FLAG_NEWS_AND_MAGAZINES = 16;
    public static final int FLAG_SHOPPING = 32;
    public static final int FLAG_SOCIAL = 64;
    public static final int FLAG_TOOLS = 128;
    public static final int FLAG_TRAVEL = 256;
    /**
     * Message codes for mUiHandler: MSG_ADD and MSG_REMOVE carry a package name in obj, while
     * MSG_TIMEOUT carries nothing and only sets sTimedOut.
     */
    public static final int MSG_ADD = 1;
    public static final int MSG_REMOVE = 2;
    public static final int MSG_TIMEOUT = 3;
    /**
     * Used by onRecordAdded both as the notification id and as the PendingIntent request code, so
     * a later warning replaces the earlier one.
     */
    public static final int NOISY_NOTIFY_ID = 10011;
    private static final int STATE_UNKNOWN = 11;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_ERROR = 3;
    private static final String EMPTY_TEXT = "";
    private static final String PKG_DATA_REQUIRED_MSG = "initPkgData must be called before you use it";
    /**
     * Set to true by the MSG_TIMEOUT message or by notifyPauseChanged; nothing in this class sets
     * it back to false.
     */
    private static boolean sTimedOut;
    private static Context sAppContext;
    private static NotifyCleanEngine sInstance;
    /**
     * Source of truth for item data, keyed by getMapKey; the timeline lists hold only package
     * name, key and post time, so callers look items up here by key.
     */
    private HashMap<String, NtInfoItem> mNtInfoItems = new HashMap<>();
    /**
     * One group per package, ordered by group post time, newest first; each group's own items list
     * is also newest first.
     */
    private LinkedList<NtTLItemGroup> mTimeLineGroups = new LinkedList<>();
    /**
     * Flat timeline, newest first; this list is also the lock object that several methods take
     * while editing either timeline.
     */
    private LinkedList<NtTLItem> mTimeLineItems = new LinkedList<>();
    /**
     * Filled lazily by getTagFlags through loadTags.
     */
    private HashMap<String, Integer> mTagFlags;
    /**
     * Cleanable flag of each AppIconInfo is true when the package appears as ":pkg:" in the saved
     * string.
     */
    private volatile HashMap<String, AppIconInfo> mPkgSettings = new HashMap<>();
    /**
     * Null until reloadPkgs finds installed apps; getInstalledPkgNames returns this live list.
     */
    private ArrayList<String> mInstalledPkgNames;
    private LinkedList<NotifyListener> mListeners = new LinkedList<>();
    /**
     * Keys of items seen unread; markUnread walks it to flag the cached items as read, and it is
     * not emptied afterwards.
     */
    private ArrayList<String> mUnreadKeys = new ArrayList<>();
    /**
     * Holds package names, not item keys: setPkgClean(false) queues them and flushPending deletes
     * their stored records and empties the list.
     */
    private ArrayList<String> mPendingKeys = new ArrayList<>();
    /**
     * Stays true until the first loadFromDb, which makes the database read happen once;
     * addListener also checks it to tell whether data is already loaded.
     */
    private boolean mFirstLoad = true;
    private HandlerThread mWorkThread = new HandlerThread("");
    private Handler mWorkHandler;
    private Handler mUiHandler;
    /**
     * Set true in the constructor; expandStatusBar clears it on its first call and nothing here
     * sets it again, so the status bar is expanded or collapsed at most once per engine.
     */
    private boolean mStatusBarToggling;
    private boolean mSwitchOn;
    private boolean mConnected;

    /**
     * Starts the worker thread first, because mWorkHandler needs its looper. mUiHandler is built
     * with no looper argument, so it binds to the looper of the thread that first calls
     * getQueryInstance or getControlInstance, and that thread must have one.
     */
    private NotifyCleanEngine() {
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message contents are ignored; reloadPkgs sends what 0 only to run loadFromDb
                // off the calling thread.
                loadFromDb();
            }
        };
        mStatusBarToggling = true;
        mUiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The timeout check comes before the cast of obj because MSG_TIMEOUT messages
                // carry no package name.
                if (msg.what == MSG_TIMEOUT) {
                    sTimedOut = true;
                    return;
                }
                String pkgName = (String) msg.obj;
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                switch (msg.what) {
                    //add
                    case MSG_ADD:
                        // Builds the cached setting for a newly added package. need is true when
                        // the saved string holds the name between colons, e.g. saved ":a.b::c.d:"
                        // and pkgName "c.d" gives need true.
                        checkInit();
                        String savedPkgs = NotifyCleanChecker.getSavedPkgs(sAppContext);
                        PackageManager pm = sAppContext.getPackageManager();
                        boolean need = savedPkgs.contains(":" + pkgName + ":");
                        if (mPkgSettings != null && pm != null) {
                            ApplicationInfo app = null;
                            try {
                                // The package is found by scanning every installed package; when
                                // no match is found nothing is cached.
                                List<PackageInfo> pkgs = pm.getInstalledPackages(0);
                                for (int i = 0; pkgs != null && i < pkgs.size(); i++) {
                                    if (pkgs.get(i).packageName.equals(pkgName)) {
                                        app = getAppInfo(pm, pkgs.get(i));
                                        break;
                                    }
                                }
                                if (app != null) {
                                    AppIconInfo pkg = new AppIconInfo(pkgName, app.loadLabel(pm).toString(), need);
                                    mPkgSettings.put(pkgName, pkg);
                                    mInstalledPkgNames.add(pkgName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    //remove
                    case MSG_REMOVE:
                        // Drops the cached setting and installed-name entry, then the package's
                        // group with its items, then its stored records.
                        checkInit();
                        if (mPkgSettings != null && mInstalledPkgNames != null) {
                            mPkgSettings.remove(pkgName);
                            mInstalledPkgNames.remove(pkgName);
                            removeGroup(pkgName);
                            new NotificationDao(sAppContext).removePkg(pkgName);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Every public entry that touches sAppContext goes through this, so calling before init fails
     * fast with a NullPointerException.
     */
    private static void checkInit() {
        if (sAppContext == null) {
            throw new NullPointerException("NtMgrEngine must init in Application onCreate");
        }
    }

    /**
     * Guard run before any read of mPkgSettings by the public setting methods.
     */
    private void checkPkgDataInit() {
        if (mPkgSettings == null) {
            throw new NullPointerException(PKG_DATA_REQUIRED_MSG);
        }
    }

    /**
     * Prefers the ApplicationInfo carried inside the PackageInfo and only asks PackageManager when
     * that is null; returns null for an empty package name or a failed lookup.
     */
    private ApplicationInfo getAppInfo(PackageManager pm, PackageInfo pkg) {
        ApplicationInfo app = null;
        if (pm != null && pkg != null && !TextUtils.isEmpty(pkg.packageName)) {
            app = pkg.applicationInfo;
            if (app == null) {
                try {
                    app = pm.getApplicationInfo(pkg.packageName, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return app;
    }

    /**
     * Returns null for a null item, which addItem and updateItem then use as a map key.
     */
    private String keyOf(NtInfoItem item) {
        return (item != null ? item.getMapKey() : null);
    }

    /**
     * Keeps the application context rather than the passed one; a null argument leaves any earlier
     * context in place.
     */
    public static void init(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
    }

    /**
     * Inserts before the first group that is strictly older, so a tie goes after the existing
     * group: with times [90, 50], a new 70 gives [90, 70, 50] and a new 50 gives [90, 50,
     * 50(new)].
     */
    private void addGroup(NtTLItemGroup ntTLItemGroup) {
        boolean inserted = false;
        for (int i = 0; i < mTimeLineGroups.size(); i++) {

            if (mTimeLineGroups.get(i).getPostTime() < ntTLItemGroup.getPostTime()) {
                mTimeLineGroups.add(i, ntTLItemGroup);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            mTimeLineGroups.addLast(ntTLItemGroup);
        }
    }

    /**
     * Used by updateItem: takes the package's group out, and when one of its items has the same
     * key, puts the new entry first, gives the group that entry's post time and reinserts the
     * group at the head. The group is put back only inside that match.
     */
    private void moveItemToHead(String pkgName, NtTLItem ntTLItem) {
        NtTLItemGroup ntTLItemGroup = null;
        for (int i = 0; i < mTimeLineGroups.size(); i++) {
            if (mTimeLineGroups.get(i).getPkgName().equals(pkgName)) {
                ntTLItemGroup = mTimeLineGroups.remove(i);
                break;
            }
        }
        for (int i = 0; ntTLItemGroup != null && i < ntTLItemGroup.items.size(); i++) {
            if (ntTLItemGroup.items.get(i).getMapKey().equals(ntTLItem.getMapKey())) {
                ntTLItemGroup.items.remove(i);

                ntTLItemGroup.setPostTime(ntTLItem.getPostTime());

                ntTLItemGroup.items.add(0, ntTLItem);
                mTimeLineGroups.add(0, ntTLItemGroup);
                break;
            }
        }
    }

    /**
     * One pass finds toIdx, the first group older than the new item, and fromIdx, the package's
     * own group, then moves or creates the group. Returns 1 when the item joined an existing group
     * and 2 when a new group was made. Example: groups A 100, B 80, C 60 and a new C item at 90
     * give toIdx 1 and fromIdx 2, so C is taken out, gets time 90 and goes back at index 1: A, C,
     * B.
     */
    private int addItemToGroup(String pkgname, NtTLItem ntTLItem) {
        int fromIdx = -1;
        int toIdx = -1;
        for (int i = 0; i < mTimeLineGroups.size(); i++) {
            NtTLItemGroup group = mTimeLineGroups.get(i);
            if (group.getPostTime() < ntTLItem.getPostTime() && toIdx == -1) {
                toIdx = i;
            }
            if (group.getPkgName().equals(pkgname)) {
                fromIdx = i;
            }
            // Both positions found, so the rest of the list cannot change the result.
            if (fromIdx != -1 && toIdx != -1) {
                break;
            }
        }
        // 1: added to an existing group, 2: a new group was created
        int ret = 1;
        if (fromIdx != -1) {
            if (toIdx == -1) {
                // No group is older than the item, so the package's group stays where it is.
                toIdx = fromIdx;
            }
            if (toIdx > fromIdx) {
                // Removing the group at fromIdx shifts every later group down by one, so a target
                // after it moves back one place.
                toIdx--;
            }
            NtTLItemGroup ntTLItemGroup = null;
            if (toIdx == fromIdx) {
                ntTLItemGroup = mTimeLineGroups.get(fromIdx);
            } else {
                ntTLItemGroup = mTimeLineGroups.remove(fromIdx);
            }
            insertSorted(ntTLItemGroup.items, ntTLItem);
            // After the sorted insert the group's time follows its newest item, which sits at
            // index 0.
            ntTLItemGroup.setPostTime(ntTLItemGroup.items.get(0).getPostTime());

            if (toIdx != fromIdx) {
                mTimeLineGroups.add(toIdx, ntTLItemGroup);
            }
        } else {
            if (toIdx == -1) {
                // older than every existing group: append at the end
                toIdx = mTimeLineGroups.size();
            }
            // No group exists for this package yet, so a new one starts with this single item and
            // its post time.
            NtTLItemGroup ntTLItemGroup = new NtTLItemGroup();
            ntTLItemGroup.setPkgName(pkgname);
            ntTLItemGroup.setPostTime(ntTLItem.getPostTime());
            ntTLItemGroup.items.addLast(ntTLItem);

            mTimeLineGroups.add(toIdx, ntTLItemGroup);
            ret = 2;
        }
        return ret;
    }

    /**
     * Drops the first entry with the same key and puts the item at index 0 whatever its post time;
     * the lock is mTimeLineItems even when the list passed is another one.
     */
    private void moveToHead(LinkedList<NtTLItem> list, NtTLItem item) {
        synchronized (mTimeLineItems) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMapKey().equals(item.getMapKey())) {
                    list.remove(i);
                    break;
                }
            }
            list.add(0, item);
        }
    }

    /**
     * Keeps the list newest first by inserting before the first strictly older entry, so equal
     * times go after existing ones; a null list is left alone.
     */
    private void insertSorted(LinkedList<NtTLItem> list, final NtTLItem item) {
        synchronized (mTimeLineItems) {
            if (list != null) {
                boolean inserted = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPostTime() < item.getPostTime()) {
                        list.add(i, item);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    list.addLast(item);
                }
            }
        }
    }

    /**
     * Returns the application context stored by init.
     */
    public static Context getContext() {
        checkInit();
        return sAppContext;
    }

    /**
     * getQueryInstance and getControlInstance share the same double-checked creation and return
     * the same singleton under two interface types.
     */
    public static NotifyCleanQuery getQueryInstance() {
        checkInit();
        if (sInstance == null) {
            synchronized (NotifyCleanEngine.class) {
                if (sInstance == null) {
                    sInstance = new NotifyCleanEngine();
                }
            }
        }
        return sInstance;
    }

    public static NotifyCleanControl getControlInstance() {
        checkInit();
        if (sInstance == null) {
            synchronized (NotifyCleanEngine.class) {
                if (sInstance == null) {
                    sInstance = new NotifyCleanEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * Splits the saved string on "::", so the outer colons remain: ":a::b:" gives [":a", "b:"].
     * Returns null when nothing is saved.
     */
    public String[] getSavedPkgs() {
        checkInit();
        String savedPkgs = NotifyCleanChecker.getSavedPkgs(sAppContext);
        if (!TextUtils.isEmpty(savedPkgs)) {
            return savedPkgs.split("::");
        } else {
            return null;
        }
    }

    /**
     * Stops at the first group of the package and sets kept to the opposite of need on each of its
     * cached items: need true gives kept false.
     */
    private void setGroupSilent(String pkgName, boolean need) {
        for (int i = 0; i < mTimeLineGroups.size(); i++) {
            if (mTimeLineGroups.get(i).getPkgName().equals(pkgName)) {
                for (int j = 0; j < mTimeLineGroups.get(i).items.size(); j++) {
                    NtInfoItem item = mNtInfoItems.get(mTimeLineGroups.get(i).items.get(j).getMapKey());
                    if (item != null) {
                        item.setKept(!need);
                    }
                }
                break;
            }
        }
    }

    /**
     * The saved string is a run of colon-wrapped names: an empty string plus "a" gives ":a:", and
     * adding "b" then gives ":a::b:". Returns false when the name is empty, already present or the
     * save fails; on success the cache is marked cleanable.
     */
    private boolean addToWhitelist(String pkgName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(pkgName)) {
            String savedPkgs = NotifyCleanChecker.getSavedPkgs(sAppContext);
            if (!TextUtils.isEmpty(savedPkgs)) {
                if (!savedPkgs.contains(":" + pkgName + ":")) {
                    savedPkgs = savedPkgs + ":" + pkgName + ":";
                    ret = NotifyCleanChecker.setSavedPkgs(sAppContext, savedPkgs);
                }
            } else {
                ret = NotifyCleanChecker.setSavedPkgs(sAppContext, ":" + pkgName + ":");
            }
            if (ret) {
                // ret is true here, so the cached entry becomes cleanable.
                updatePkgCache(pkgName, ret);
            }
        }
        return ret;
    }

    /**
     * Updates the flag in place when the package is cached; otherwise builds a new entry with its
     * label from PackageManager, and a lookup failure leaves the cache unchanged.
     */
    private void updatePkgCache(String pkgName, boolean need) {
        if (mPkgSettings != null) {
            if (mPkgSettings.containsKey(pkgName)) {
                mPkgSettings.get(pkgName).setCleanable(need);
            } else {
                PackageManager pm = sAppContext.getPackageManager();
                if (pm != null) {
                    try {
                        ApplicationInfo app = pm.getApplicationInfo(pkgName, 0);
                        if (app != null) {
                            AppIconInfo pkg = new AppIconInfo(pkgName, app.loadLabel(pm).toString(), need);
                            mPkgSettings.put(pkgName, pkg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes the ":pkg:" run from the saved string, e.g. removing "a" from ":a::b:" leaves ":b:".
     * Returns false when the name is absent or the save fails.
     */
    private boolean removeFromWhitelist(String pkgName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(pkgName)) {
            String savedPkgs = NotifyCleanChecker.getSavedPkgs(sAppContext);
            if (!TextUtils.isEmpty(savedPkgs) && savedPkgs.contains(":" + pkgName + ":")) {
                savedPkgs = savedPkgs.replace(":" + pkgName + ":", "");
                ret = NotifyCleanChecker.setSavedPkgs(sAppContext, savedPkgs);
                if (ret) {
                    updatePkgCache(pkgName, false);
                }
            }
        }
        return ret;
    }

    /**
     * Matching ignores case; an empty or unknown category gives -1, and two category names map to
     * the same travel bit.
     */
    private int categoryFlag(String category) {
        int flag = -1;
        if (!TextUtils.isEmpty(category)) {
            if (category.equalsIgnoreCase("COMMUNICATION")) {
                flag = 1;
            } else if (category.equalsIgnoreCase("FINANCE")) {
                flag = 2;
            } else if (category.equalsIgnoreCase("HEALTH_AND_FITNESS")) {
                flag = 4;
            } else if (category.equalsIgnoreCase("MUSIC_AND_AUDIO")) {
                flag = 8;
            } else if (category.equalsIgnoreCase("NEWS_AND_MAGAZINES")) {
                flag = 16;
            } else if (category.equalsIgnoreCase("SHOPPING")) {
                flag = 32;
            } else if (category.equalsIgnoreCase("SOCIAL")) {
                flag = 64;
            } else if (category.equalsIgnoreCase("TOOLS")) {
                flag = 128;
            } else if (category.equalsIgnoreCase("TRANSPORTATION") || category.equalsIgnoreCase("TRAVEL_AND_LOCAL")) {
                //two category names share the same flag
                flag = 256;
            }
        }
        return flag;
    }

    /**
     * Reads the asset as lines of "tag, tab, category", splitting at the first tab only, and lines
     * without a tab are skipped. A tag listed more than once gets its flags OR-ed; because -1 has
     * every bit set, a tag that ever had an unknown category keeps the value -1.
     */
    private void loadTags() {
        BufferedReader reader;
        DataInputStream din = null;
        InputStream ins = null;
        String[] args;
        try {
            ins = sAppContext.getAssets().open("tags-sorted.txt");
            din = new DataInputStream(ins);
            reader = new BufferedReader(new InputStreamReader(din));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    args = line.split("\t", 2);
                    if (args == null || args.length != 2) {
                        continue;
                    }
                    int flag = categoryFlag(args[1]);
                    if (mTagFlags.containsKey(args[0])) {
                        flag |= mTagFlags.get(args[0]);
                    }
                    mTagFlags.put(args[0], flag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Each stream is closed in its own try, so a failure on one still lets the other
                // close.
                din.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads tags when the map is null or empty, so an empty or unreadable asset leads to another
     * load attempt on each call. Unknown tags return -1.
     */
    public int getTagFlags(String tag) {
        checkInit();
        if (mTagFlags == null || mTagFlags.size() == 0) {
            mTagFlags = new HashMap<>();
            loadTags();
        }
        Integer flags = mTagFlags.get(tag);
        return (flags == null ? -1 : flags);
    }

    /**
     * Returns the live list held by the engine, which is null until reloadPkgs has run.
     */
    @Override
    public ArrayList<String> getInstalledPkgNames() {
        checkInit();
        return mInstalledPkgNames;
    }

    /**
     * On a cache miss, builds the entry from PackageManager with its cleanable flag from the saved
     * string and caches it; a package that is not installed returns null.
     */
    @Override
    public AppIconInfo getPkgSetting(String pkgName) {
        checkInit();
        checkPkgDataInit();
        AppIconInfo ret = null;
        if (!TextUtils.isEmpty(pkgName)) {
            ret = mPkgSettings.get(pkgName);
            if (ret == null) {
                String savedPkgs = NotifyCleanChecker.getSavedPkgs(sAppContext);
                try {
                    ApplicationInfo app = sAppContext.getPackageManager().getApplicationInfo(pkgName, 0);
                    if (savedPkgs.contains(":" + pkgName + ":")) {
                        ret = new AppIconInfo(pkgName, app.loadLabel(sAppContext.getPackageManager()).toString(), true);
                        mPkgSettings.put(pkgName, ret);
                    } else {
                        ret = new AppIconInfo(pkgName, app.loadLabel(sAppContext.getPackageManager()).toString(), false);
                        mPkgSettings.put(pkgName, ret);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * clean true drops the package from the pending list, adds it to the saved string and, on
     * success, deletes its group and refreshes the summary. clean false queues it in mPendingKeys,
     * takes it out of the saved string and on API 19+ asks NotificationMonitor to clean it.
     */
    @Override
    public boolean setPkgClean(String pkgName, boolean clean) {
        checkInit();
        checkPkgDataInit();
        boolean succeed = false;
        if (clean) {
            mPendingKeys.remove(pkgName);
            succeed = addToWhitelist(pkgName);
            if (succeed) {
                //current status is clean
                removeGroup(pkgName);
                refreshNotification();
            }
        } else {
            if (!mPendingKeys.contains(pkgName)) {
                mPendingKeys.add(pkgName);
            }
            succeed = removeFromWhitelist(pkgName);
            if (succeed && Build.VERSION.SDK_INT >= 19) {
                NotificationMonitor.requestPackageClean(pkgName);
            }
        }
        return succeed;
    }

    /**
     * With the setting turned off every package counts as allowed; otherwise allowed equals
     * cleanable, which parseNotification treats as a reason to ignore the notification.
     */
    @Override
    public boolean isPkgAllowed(String pkgName) {
        if (!isSettingEnabled()) {
            return true;
        }
        return isPkgCleanable(pkgName);
    }

    /**
     * Answers from the cache when possible, otherwise from the saved string, and caches that
     * answer for the next call.
     */
    @Override
    public boolean isPkgCleanable(String pkgName) {
        checkInit();
        checkPkgDataInit();
        boolean clean = false;
        if (mPkgSettings.containsKey(pkgName)) {
            clean = mPkgSettings.get(pkgName).isCleanable();
        } else {
            clean = NotifyCleanChecker.getSavedPkgs(sAppContext).contains(":" + pkgName + ":");
            updatePkgCache(pkgName, clean);
        }
        return clean;
    }

    /**
     * Each call returns false for a name already saved, and the results are ignored.
     */
    @Override
    public void addDefaultWhitelist() {
        addToWhitelist("com.zalvilor.security");
        addToWhitelist("com.zalvilor.clean.spaceplus");
        addToWhitelist("com.jalvavo.antivirus.applock.wifi");
    }

    /**
     * Seeds the saved string from NotifyIgnoreList when NotifyCleanChecker asks for defaults,
     * joining the entries with no separator added. Then rebuilds mPkgSettings and
     * mInstalledPkgNames for supported installed apps, leaving out this app's own package, and
     * finally starts the database load.
     */
    @Override
    public void reloadPkgs() {
        checkInit();
        if (NotifyCleanChecker.needsDefaultPkgs(sAppContext)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < NotifyIgnoreList.ignoredProcessNames.length; i++) {
                sb.append(NotifyIgnoreList.ignoredProcessNames[i]);
            }
            String ignoredList = sb.toString();
            NotifyCleanChecker.setSavedPkgs(sAppContext, ignoredList);
        }
        // Cleared before the rebuild, so packages no longer installed or supported lose their
        // entries.
        mPkgSettings.clear();
        String savedPkgs = NotifyCleanChecker.getSavedPkgs(sAppContext);
        PackageManager pm = sAppContext.getPackageManager();
        if (pm != null) {
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            if (!NotifyCleanChecker.isEmpty(apps)) {
                mInstalledPkgNames = new ArrayList<>(apps.size());
                for (int i = 0; i < apps.size(); i++) {
                    ApplicationInfo app = apps.get(i);
                    if (app != null && NotifyCleanChecker.isSupportedPkg(sAppContext, app.packageName)) {
                        String pkgName = app.packageName;
                        if (!pkgName.equals(sAppContext.getPackageName())) {
                            mInstalledPkgNames.add(pkgName);
                            if (savedPkgs.contains(":" + pkgName + ":")) {
                                AppIconInfo pkg = new AppIconInfo(pkgName, app.loadLabel(pm).toString(), true);
                                mPkgSettings.put(pkgName, pkg);
                            } else {
                                AppIconInfo pkg = new AppIconInfo(pkgName, app.loadLabel(pm).toString(), false);
                                mPkgSettings.put(pkgName, pkg);
                            }
                        }
                    }
                }
            }
        }
        // Sent only after mPkgSettings is filled, because loadItemFromCursor deletes stored rows
        // whose package has no cached setting.
        mWorkHandler.sendEmptyMessage(0);
    }

    /**
     * The change takes effect after a 2 second delay on mUiHandler.
     */
    @Override
    public void scheduleRemove(String pkgName) {
        if (mUiHandler != null) {
            Message msg = new Message();
            msg.what = MSG_REMOVE;
            msg.obj = pkgName;
            mUiHandler.sendMessageDelayed(msg, 2000);
        }
    }

    @Override
    public void scheduleAdd(String pkgName) {
        if (mUiHandler != null) {
            Message msg = new Message();
            msg.what = MSG_ADD;
            msg.obj = pkgName;
            mUiHandler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Removes every pending add and remove message, whatever the pkgName argument.
     */
    @Override
    public void cancelScheduled(String pkgName) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(MSG_ADD);
            mUiHandler.removeMessages(MSG_REMOVE);
        }
    }

    /**
     * Null entries left in the list are dropped later by notifyListeners.
     */
    @Override
    public void removeListener(NotifyListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Calls onDataLoaded right away when the database was already read, since this listener missed
     * the earlier notifyListenersDone.
     */
    @Override
    public void addListener(NotifyListener listener) {
        if (listener != null) {
            mListeners.addLast(listener);
            if (mNtInfoItems.size() >= 0 && !mFirstLoad) {
                listener.onDataLoaded();
            }
        }
    }

    /**
     * Empties memory and the database, then rebuilds the summary and stores a count of 0; returns
     * the number of rows deleteAll reports.
     */
    @Override
    public int clearAll() {
        checkInit();
        mNtInfoItems.clear();
        mTimeLineGroups.clear();
        synchronized (mTimeLineItems) {
            mTimeLineItems.clear();
        }
        int ret = new NotificationDao(sAppContext).deleteAll();
        refreshNotification();
        CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
        return ret;
    }

    /**
     * Counts cached items, not groups.
     */
    @Override
    public int getCount() {
        checkInit();
        return mNtInfoItems.size();
    }

    /**
     * Saves the switch; when turning off on API 19+, drops the foreground notification before the
     * rebuild.
     */
    @Override
    public void setEnabled(boolean enabled) {
        checkInit();
        NotifyCleanChecker.setEnabled(sAppContext, enabled);
        if (!enabled) {
            if (Build.VERSION.SDK_INT >= 19) {
                NotificationMonitor.updateForeground(false, null, true);
            }
        }
        refreshNotification();
    }

    /**
     * Returns a new list of NtTLItemGroup objects built from each group, so callers cannot reorder
     * the engine's own list.
     */
    @Override
    public LinkedList<NtTLItemGroup> getTimeLineGroups() {
        checkInit();
        LinkedList<NtTLItemGroup> list = new LinkedList<>();
        if (!NotifyCleanChecker.isEmpty(mTimeLineGroups)) {
            for (int i = 0; i < mTimeLineGroups.size(); i++) {
                list.addLast(new NtTLItemGroup(mTimeLineGroups.get(i)));
            }
        }
        return list;
    }

    /**
     * Takes out the first group of the package, then deletes its items from the flat list and the
     * map. Each match is removed from both lists and i steps back so the element that moved into
     * slot i is checked too. Stored rows are deleted even when no group was found.
     */
    @Override
    public void removeGroup(String pkg) {
        checkInit();
        LinkedList<NtTLItem> removedItems = null;
        for (int i = 0; i < mTimeLineGroups.size(); i++) {
            if (mTimeLineGroups.get(i).getPkgName().equals(pkg)) {
                removedItems = mTimeLineGroups.get(i).items;
                mTimeLineGroups.remove(i);
                break;
            }
        }
        synchronized (mTimeLineItems) {
            if (!NotifyCleanChecker.isEmpty(removedItems)) {
                for (int i = 0; i < mTimeLineItems.size(); i++) {
                    for (int j = 0; j < removedItems.size(); j++) {
                        if (mTimeLineItems.get(i).getMapKey().equals(removedItems.get(j).getMapKey())) {
                            mNtInfoItems.remove(removedItems.get(j).getMapKey());
                            mTimeLineItems.remove(i);
                            removedItems.remove(j);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
        new NotificationDao(sAppContext).deleteByPkgName(pkg);
        refreshNotification();
        CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
    }

    /**
     * Same saved-string update as setPkgClean, but keeps the group and only switches its items'
     * kept flags.
     */
    @Override
    public boolean setGroupEnabled(String pkg, boolean enabled) {
        checkInit();
        checkPkgDataInit();
        boolean succeed = false;
        if (enabled) {
            succeed = addToWhitelist(pkg);
            if (succeed) {
                //current status is clean
                setGroupSilent(pkg, enabled);
            }
        } else {
            succeed = removeFromWhitelist(pkg);
            if (succeed) {
                setGroupSilent(pkg, enabled);
                if (Build.VERSION.SDK_INT >= 19) {
                    NotificationMonitor.requestPackageClean(pkg);
                }
            }
        }
        return succeed;
    }

    /**
     * Returns null for an unknown key.
     */
    @Override
    public NtInfoItem getItem(String key) {
        checkInit();
        return (mNtInfoItems.size() > 0 ? mNtInfoItems.get(key) : null);
    }

    /**
     * Removes one item by key from the map, the flat list and its package group, then from the
     * database. When the item held its group's post time, the group's time is recomputed and the
     * group re-placed: items at 90 and 70, removing 90, give the group time 70 and addGroup puts
     * it before the first group older than 70.
     */
    @Override
    public void removeItem(String key) {
        checkInit();
        String pkgname = null;
        if (mNtInfoItems.containsKey(key)) {
            pkgname = mNtInfoItems.get(key).getPkgName();
            mNtInfoItems.remove(key);
        }
        int count = 0;
        if (!TextUtils.isEmpty(pkgname)) {
            synchronized (mTimeLineItems) {
                // One index walks both lists; each side checks its own size so the loop runs to
                // the end of the longer one.
                for (int i = 0; i < mTimeLineItems.size() || i < mTimeLineGroups.size(); i++) {
                    if (i < mTimeLineItems.size() && mTimeLineItems.get(i).getMapKey().equals(key)) {
                        mTimeLineItems.remove(i);
                        count++;
                    }
                    if (i < mTimeLineGroups.size() && mTimeLineGroups.get(i).getPkgName().equals(pkgname)) {
                        for (int j = 0; j < mTimeLineGroups.get(i).items.size(); j++) {
                            if (mTimeLineGroups.get(i).items.get(j).getMapKey().equals(key)) {
                                // The last item of a group takes the whole group with it.
                                if (mTimeLineGroups.get(i).items.size() == 1) {
                                    mTimeLineGroups.remove(i);
                                    count++;
                                    break;
                                } else {
                                    NtTLItem removed = mTimeLineGroups.get(i).items.remove(j);
                                    count++;
                                    if (removed.getPostTime() == mTimeLineGroups.get(i).getPostTime()) {
                                        NtTLItemGroup group = mTimeLineGroups.remove(i);
                                        // Starting at -1 lets any real post time replace it in the
                                        // max search below.
                                        group.setPostTime(-1L);
                                        for (int k = 0; k < group.items.size(); k++) {
                                            if (group.items.get(k).getPostTime() > group.getPostTime()) {
                                                group.setPostTime(group.items.get(k).getPostTime());
                                            }
                                        }
                                        addGroup(group);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // One flat entry plus one group entry is all a key can have, so two removals
                    // end the search.
                    if (count > 1) {
                        break;
                    }
                }
            }
        }
        // The database delete and count update run even when the key was not cached.
        new NotificationDao(sAppContext).deleteByMapKey(key);
        refreshNotification();
        CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
    }

    /**
     * Sends the item's own content intent, falling back to the package's launch intent, then
     * removes the item; it always returns true, even for an unknown key.
     */
    @Override
    public boolean clickItem(String key) {
        NtInfoItem ntInfoItem = mNtInfoItems.get(key);
        if (ntInfoItem != null) {
            PendingIntent intent = ntInfoItem.getContentIntent();
            if (intent == null) {
                intent = NotifyCleanChecker.getLaunchIntent(sAppContext, ntInfoItem.getPkgName());
            }
            if (intent != null) {
                try {
                    intent.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        removeItem(key);
        return true;
    }

    /**
     * Splits the newest-first flat timeline into per-day NtTLItems buckets, each taking its first
     * item's post time. Example: today 10:00, today 08:00 and yesterday 22:00 give two buckets,
     * [10:00, 08:00] and [22:00]. d2 marks the current bucket's day and d1 is reused for each
     * item.
     */
    @Override
    public ArrayList<NtTLItems> getSortedItems() {
        checkInit();
        ArrayList<NtTLItems> items = new ArrayList<>();
        synchronized (mTimeLineItems) {
            if (!NotifyCleanChecker.isEmpty(mTimeLineItems)) {
                Date d2 = null;
                Date d1 = new Date(0L);
                NtTLItems ntTLItems = new NtTLItems();
                for (int i = 0; i < mTimeLineItems.size(); i++) {
                    NtTLItem itemCopy = new NtTLItem(mTimeLineItems.get(i));
                    if (d2 == null) {
                        d2 = new Date(itemCopy.getPostTime());
                        ntTLItems.setPostTime(itemCopy.getPostTime());
                    }
                    d1.setTime(itemCopy.getPostTime());
                    if (!NotifyCleanChecker.isSameDay(d2, d1)) {
                        //差一天或多天
                        items.add(ntTLItems);
                        ntTLItems = new NtTLItems();
                        ntTLItems.setPostTime(itemCopy.getPostTime());
                        d2.setTime(itemCopy.getPostTime());
                    }
                    ntTLItems.getItems().add(itemCopy);
                }
                items.add(ntTLItems);
            }
        }
        return items;
    }

    /**
     * Removes flat entries of the listed packages unless their item is kept, and removes their
     * groups outright; the database then loses every stored row for those packages, kept items
     * included.
     */
    @Override
    public void removeItems(ArrayList<String> pkgs) {
        checkInit();
        checkPkgDataInit();
        synchronized (mTimeLineItems) {
            // i and j move together; each steps back after its own removal so the next element at
            // the same slot is checked, and the loop runs until both are past their lists.
            for (int i = 0, j = 0; (i < mTimeLineItems.size() || j < mTimeLineGroups.size()) && !NotifyCleanChecker.isEmpty(pkgs); i++, j++) {
                if (i < mTimeLineItems.size() && pkgs.contains(mTimeLineItems.get(i).getPkgName())
                        && !(mNtInfoItems.get(mTimeLineItems.get(i).getMapKey())).isKept()) {
                    mNtInfoItems.remove(mTimeLineItems.get(i).getMapKey());
                    mTimeLineItems.remove(i);
                    i--;
                }
                if (j < mTimeLineGroups.size() && !NotifyCleanChecker.isEmpty(pkgs)) {
                    if (pkgs.contains(mTimeLineGroups.get(j).getPkgName())) {
                        mTimeLineGroups.remove(j);
                        j--;
                    }
                }
            }
        }
        NotificationDao dao = new NotificationDao(sAppContext);
        for (String pkg : pkgs) {
            dao.deleteByPkgName(pkg);
        }
        refreshNotification();
        CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
    }

    /**
     * Stores the flag that isSwitchOn later returns.
     */
    @Override
    public void setPaused(boolean on) {
        checkInit();
        mSwitchOn = on;
    }

    /**
     * True when the key is not in the map.
     */
    @Override
    public boolean isNotCached(String key) {
        checkInit();
        return !mNtInfoItems.containsKey(key);
    }

    /**
     * Synchronized on the engine: puts the item in the map, notes it as unread, inserts it into
     * both timelines by post time and saves it. Returns 1 when it joined an existing package group
     * and 2 when a new group was made.
     */
    @Override
    public synchronized int addItem(NtInfoItem infoItem) {
        checkInit();
        mNtInfoItems.put(keyOf(infoItem), infoItem);
        synchronized (mUnreadKeys) {
            if (!infoItem.isRead()) {
                if (!mUnreadKeys.contains(keyOf(infoItem))) {
                    mUnreadKeys.add(keyOf(infoItem));
                }
            }
        }
        insertSorted(mTimeLineItems, new NtTLItem(infoItem.getPkgName(), infoItem.getMapKey(), infoItem.getPostTime()));
        int ret = addItemToGroup(infoItem.getPkgName(), new NtTLItem(infoItem.getPkgName(), infoItem.getMapKey(), infoItem.getPostTime()));
        new NotificationDao(sAppContext).insertOrUpdate(infoItem);
        CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
        return ret;
    }

    /**
     * Unlike addItem, moves the entry to the head of both timelines whatever its post time, then
     * saves it.
     */
    @Override
    public synchronized void updateItem(NtInfoItem infoItem) {
        checkInit();
        mNtInfoItems.put(keyOf(infoItem), infoItem);
        synchronized (mUnreadKeys) {
            if (!infoItem.isRead()) {
                if (!mUnreadKeys.contains(keyOf(infoItem))) {
                    mUnreadKeys.add(keyOf(infoItem));
                }
            }
        }
        moveToHead(mTimeLineItems, new NtTLItem(infoItem.getPkgName(), infoItem.getMapKey(), infoItem.getPostTime()));
        moveItemToHead(infoItem.getPkgName(), new NtTLItem(infoItem.getPkgName(), infoItem.getMapKey(), infoItem.getPostTime()));
        new NotificationDao(sAppContext).insertOrUpdate(infoItem);
        CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
    }

    /**
     * A null listener is removed during the walk and i steps back so the next one is not skipped.
     */
    @Override
    public void notifyListeners(String key, String pkg, int mode) {
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i) != null) {
                mListeners.get(i).onChanged(key, pkg, mode);
            } else {
                mListeners.remove(i);
                i--;
            }
        }
    }

    /**
     * Both this and cancelNotification build the summary and keep the foreground only when it is
     * non-null; they differ only in the last flag passed to NotificationMonitor.
     */
    @Override
    public void refreshNotification() {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= 19) {
            NotificationMonitor.updateForeground(notification != null, notification, true);
        }
    }

    @Override
    public void cancelNotification() {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= 19) {
            NotificationMonitor.updateForeground(notification != null, notification, false);
        }
    }

    /**
     * Builds the ongoing summary: up to five icons from the first five groups, the item count and
     * the newest time. Returns null when the flat timeline is empty, which callers pass on as a
     * request to leave the foreground.
     */
    private Notification buildNotification() {
        checkInit();
        int[] ids = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
        NotificationCompat.Builder builder = new NotificationCompat.Builder(sAppContext);
        builder.setSmallIcon(R.drawable.icon_noti_statusbar);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Intent intent0 = new Intent(sAppContext, AutoStartReceiver.class);
        intent0.putExtra("notify_id", R.string.app_name);
        intent0.setAction("android.ultracleaner.receiver.notification");
        intent0.putExtra("from", NotificationListFragment.MODE_TEN);

        // uptimeMillis cast to int differs from build to build, so each build asks for its own
        // broadcast PendingIntent.
        int requestId = (int) SystemClock.uptimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sAppContext, requestId, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        synchronized (mTimeLineItems) {
            // Nothing cached: the empty layout is prepared but the method returns null.
            if (mTimeLineItems.size() == 0) {
                RemoteViews rv = new RemoteViews(sAppContext.getPackageName(), R.layout.noti_empty_layout);

                if (NightModeChecker.isDarkTheme(sAppContext)) {
                    rv.setTextColor(R.id.noti_title, sAppContext.getResources().getColor(R.color.white));
                    rv.setTextColor(R.id.noti_content, sAppContext.getResources().getColor(R.color.notification_content_text_black));
                } else {
                    rv.setTextColor(R.id.noti_title, sAppContext.getResources().getColor(R.color.black));
                    rv.setTextColor(R.id.noti_content, sAppContext.getResources().getColor(R.color.notification_content_text_white));
                }
                rv.setTextViewText(R.id.noti_time, NotifyCleanChecker.formatTime(sAppContext, System.currentTimeMillis()));
                try {
                    builder.build().contentView = rv;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            RemoteViews rv = new RemoteViews(sAppContext.getPackageName(), R.layout.notification_layout);
            int size = mTimeLineGroups.size();
            // Slot i shows group i's icon; slots past the group count are cleared so old icons do
            // not remain.
            for (int i = 0; i < ids.length; i++) {
                Bitmap b = null;
                if (i < size) {
                    try {
                        String pkgname = mTimeLineGroups.get(i).getPkgName();
                        Drawable drawable = IconCache.getInstance().getIcon(pkgname);
                        // Bitmap icons are used as they are, vector icons are drawn onto a new
                        // bitmap, and any other drawable falls back to the default icon.
                        if (drawable instanceof BitmapDrawable) {
                            b = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
                                VectorDrawable vectorDrawable = (VectorDrawable) drawable;
                                if (vectorDrawable.getIntrinsicHeight() > 0 && vectorDrawable.getIntrinsicWidth() > 0) {
                                    b = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                                            vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                } else {
                                    // A vector with no intrinsic size is drawn into a 1x1 bitmap.
                                    b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                }
                                Canvas canvas = new Canvas(b);
                                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                vectorDrawable.draw(canvas);
                            } else {
                                b = ((BitmapDrawable) IconCache.getInstance().getIcon("defaultIcon")).getBitmap();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        b = ((BitmapDrawable) IconCache.getInstance().getIcon("defaultIcon")).getBitmap();
                    }
                    rv.setImageViewBitmap(ids[i], b);
                } else {
                    rv.setImageViewBitmap(ids[i], null);
                }
            }

            // Item count followed by a string resource, passed through Html.fromHtml so the
            // resource can carry markup.
            String content = String.valueOf(mTimeLineItems.size()) + sAppContext.getString(R.string.noti_count_end2);

            if (NightModeChecker.isDarkTheme(sAppContext)) {
                rv.setTextColor(R.id.noti_count, sAppContext.getResources().getColor(R.color.white));
            } else {
                rv.setTextColor(R.id.noti_count, sAppContext.getResources().getColor(R.color.black));
            }

            rv.setTextViewText(R.id.noti_count, Html.fromHtml(content));
            // Index 0 is the newest item, so the time shown is the latest post.
            rv.setTextViewText(R.id.noti_time, NotifyCleanChecker.formatTime(sAppContext, mTimeLineItems.get(0).getPostTime()));

            Intent intent = new Intent(sAppContext, MainActivity.class);
            intent.putExtra("from", NotificationListFragment.MODE_TEN);
            intent.putExtra("entrance", 10001);
            intent.putExtra("smartlock_args", "notification_cleaner");
            // Fixed request code 10001 with FLAG_UPDATE_CURRENT, so each rebuild updates the
            // extras of one PendingIntent.
            rv.setOnClickPendingIntent(R.id.noti_btn, PendingIntent.getActivity(sAppContext, 10001, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            try {
                Notification notification = builder.build();
                notification.contentView = rv;
                return notification;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isSwitchOn() {
        checkInit();
        return mSwitchOn;
    }

    /**
     * Called separately from loadFromDb to tell every listener the data is ready.
     */
    @Override
    public void notifyListenersDone() {
        for (int i = 0; mListeners != null && i < mListeners.size(); i++) {
            mListeners.get(i).onDataLoaded();
        }
    }

    /**
     * Rows whose package has no cached setting or no launch intent are deleted by the key package
     * plus ":" plus id, e.g. "x.y" and 7 give "x.y:7". Any exception skips only this row.
     */
    private void loadItemFromCursor(NtInfoItem ntInfoItem, Cursor c) {
        try {
            String pkgname = c.getString(c.getColumnIndex("nt_pkgName"));
            if (!mPkgSettings.containsKey(pkgname) || NotifyCleanChecker.getLaunchIntent(sAppContext, pkgname) == null) {
                int nid = c.getInt(c.getColumnIndex("nt_id"));
                new NotificationDao(sAppContext).deleteByMapKey(pkgname + ":" + nid);
                return;
            }
            ntInfoItem.setId(c.getInt(c.getColumnIndex("nt_id")));
            ntInfoItem.setPkgName(c.getString(c.getColumnIndex("nt_pkgName")));
            ntInfoItem.setTitle(c.getString(c.getColumnIndex("nt_title")));
            ntInfoItem.setText(c.getString(c.getColumnIndex("nt_text")));
            ntInfoItem.setPostTime(c.getLong(c.getColumnIndex("nt_posttime")));
            ntInfoItem.setTag(c.getString(c.getColumnIndex("nt_tag")));
            ntInfoItem.setKey(c.getString(c.getColumnIndex("nt_key")));
            ntInfoItem.setRead((c.getInt(c.getColumnIndex("nt_read")) == 1));
            mNtInfoItems.put(ntInfoItem.getMapKey(), ntInfoItem);
            synchronized (mUnreadKeys) {
                if (!ntInfoItem.isRead()) {
                    if (!mUnreadKeys.contains(keyOf(ntInfoItem))) {
                        mUnreadKeys.add(keyOf(ntInfoItem));
                    }
                }
            }
            synchronized (mTimeLineItems) {
                // addLast keeps the cursor's row order for the flat timeline, unlike insertSorted
                // used for new items, while groups are still placed by post time.
                mTimeLineItems.addLast(new NtTLItem(ntInfoItem.getPkgName(), ntInfoItem.getMapKey(), ntInfoItem.getPostTime()));
            }
            addItemToGroup(ntInfoItem.getPkgName(), new NtTLItem(ntInfoItem.getPkgName(), ntInfoItem.getMapKey(), ntInfoItem.getPostTime()));
            // The stored count is rewritten after each loaded row.
            CleanPreferences.setNotificationCount(sAppContext, mNtInfoItems.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the table once; mFirstLoad is cleared before reading, so a failed or empty read is not
     * retried. Listeners are not told here.
     */
    @Override
    public synchronized void loadFromDb() {
        checkInit();
        checkPkgDataInit();
        if (mFirstLoad) {
            mFirstLoad = false;
            Cursor cursor = null;
            cursor = new NotificationDao(sAppContext).queryAll();
            if (cursor != null && cursor.moveToFirst()) {
                NtInfoItem ntInfoItem = new NtInfoItem();
                loadItemFromCursor(ntInfoItem, cursor);
                while (cursor.moveToNext()) {
                    ntInfoItem = new NtInfoItem();
                    loadItemFromCursor(ntInfoItem, cursor);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for an empty package, an ongoing notification or one with no readable text, a
     * marker item with ignored set for unsupported or allowed packages, and otherwise an item with
     * its title and text. Title and text come from the notification extras, and when both are
     * empty from the text actions stored on its content view.
     */
    @Override
    public NtInfoItem parseNotification(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        String title = Objects.toString(notification.extras.getCharSequence("android.title"), null);
        String text = Objects.toString(notification.extras.getCharSequence("android.text"), null);
        RemoteViews contentView = notification.contentView;
        boolean ignore = false, filtered = true;
        // Empty package or ongoing notification: filtered false and no ignore, so the result is
        // null.
        if (TextUtils.isEmpty(pkg) || sbn.isOngoing()) {
            //ongoing
            filtered = false;
        } else if (!NotifyCleanChecker.isSupportedPkg(sAppContext, pkg) || isPkgAllowed(pkg)) {
            //whitelist
            ignore = true;
        } else {
            // Each setText string updates two candidates: longer strings tend to become the text
            // and shorter ones the title. Example: "Hi" becomes the title; then "Hello there" is
            // at least as long, so it becomes the text; then "Yo" is shorter than the text but not
            // shorter than "Hi", so it replaces the title.
            String prevTitle = title;
            String prevText = text;
            if (TextUtils.isEmpty(prevTitle) && TextUtils.isEmpty(prevText)) {
                if (contentView == null) {
                    filtered = false;
                } else {
                    // no title or text in the extras: read the texts set on the content view
                    try {
                        Class contentViewClass = Class.forName(RemoteViews.class.getName());
                        Field field = contentViewClass.getDeclaredField("mActions");
                        field.setAccessible(true);
                        // The action list is handled as CopyOnWriteArrayList when it is one and
                        // cast to ArrayList otherwise; both loops apply the same rules.
                        if (field.get(contentView) instanceof CopyOnWriteArrayList<?>) {
                            CopyOnWriteArrayList<Object> actions = (CopyOnWriteArrayList<Object>) field.get(contentView);
                            for (int i = 0; i < actions.size(); i++) {
                                try {
                                    // Each action is read as ReflectionAction; an action of
                                    // another type fails the field read and the inner catch skips
                                    // it.
                                    Class<?> actionClass = Class.forName("android.widget.RemoteViews$ReflectionAction");
                                    Field mMethodName = actionClass.getDeclaredField("methodName");
                                    mMethodName.setAccessible(true);
                                    String name = (String) mMethodName.get(actions.get(i));
                                    if (name.equals("setText")) {
                                        Field mValue = actionClass.getDeclaredField("value");
                                        mValue.setAccessible(true);
                                        String s = mValue.get(actions.get(i)).toString();
                                        if (!TextUtils.isEmpty(s)) {
                                            if (!TextUtils.isEmpty(prevTitle)) {
                                                if (TextUtils.isEmpty(prevText)) {
                                                    if (prevTitle.length() <= s.length()) {
                                                        prevText = s;
                                                        continue;
                                                    }
                                                    // The old title is longer than s, so it moves to the
                                                    // text and s becomes the title below.
                                                    prevText = prevTitle;
                                                } else {
                                                    if (s.length() >= prevText.length()) {
                                                        prevText = s;
                                                        continue;
                                                    }
                                                    // With both candidates set, s that is shorter than
                                                    // the text and also shorter than the title is
                                                    // dropped; otherwise it replaces the title.
                                                    if (s.length() < prevTitle.length()) {
                                                        continue;
                                                    }
                                                }
                                            }
                                            prevTitle = s;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ArrayList<Object> actions = (ArrayList<Object>) field.get(contentView);
                            for (int i = 0; i < actions.size(); i++) {
                                try {
                                    Class<?> actionClass = Class.forName("android.widget.RemoteViews$ReflectionAction");
                                    Field mMethodName = actionClass.getDeclaredField("methodName");
                                    mMethodName.setAccessible(true);
                                    String name = (String) mMethodName.get(actions.get(i));
                                    if (name.equals("setText")) {
                                        Field mValue = actionClass.getDeclaredField("value");
                                        mValue.setAccessible(true);
                                        String s = mValue.get(actions.get(i)).toString();
                                        if (!TextUtils.isEmpty(s)) {
                                            if (!TextUtils.isEmpty(prevTitle)) {
                                                if (TextUtils.isEmpty(prevText)) {
                                                    if (prevTitle.length() <= s.length()) {
                                                        prevText = s;
                                                        continue;
                                                    }
                                                    prevText = prevTitle;
                                                } else {
                                                    if (s.length() >= prevText.length()) {
                                                        prevText = s;
                                                        continue;
                                                    }
                                                    if (s.length() < prevTitle.length()) {
                                                        continue;
                                                    }
                                                }
                                            }
                                            prevTitle = s;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Empty candidates are turned into EMPTY_TEXT, and the notification is kept
                    // only when at least one of them holds text.
                    if (TextUtils.isEmpty(prevTitle)) {
                        prevTitle = EMPTY_TEXT;
                    }
                    if (TextUtils.isEmpty(prevText)) {
                        prevText = EMPTY_TEXT;
                    }
                    title = prevTitle;
                    text = prevText;
                    filtered = !(TextUtils.isEmpty(prevTitle) && TextUtils.isEmpty(prevText));
                }
            } else {
                // The extras had text; on API levels above 20 a notification whose key is empty is
                // still dropped.
                if (Build.VERSION.SDK_INT > 20 && TextUtils.isEmpty(sbn.getKey())) {
                    filtered = false;
                } else {
                    filtered = true;
                }
            }
        }
        if (!ignore) {
            if (filtered) {
                NtInfoItem itemNew = new NtInfoItem(sbn);
                itemNew.setTitle(title);
                itemNew.setText(text);
                return itemNew;
            }
        } else {
            // Ignored notifications still return a marker item carrying the package name and post
            // time.
            NtInfoItem itemIgnore = new NtInfoItem();
            itemIgnore.setIgnored(true);
            itemIgnore.setPkgName(sbn.getPackageName());
            itemIgnore.setPostTime(sbn.getPostTime());
            return itemIgnore;
        }
        return null;
    }

    /**
     * Runs only once per engine. API 16 and below always expand; later versions expand for type 1
     * and collapse for type 0, and any other type leaves expand null so the catch swallows the
     * failure.
     */
    @Override
    public void expandStatusBar(int type) {
        if (!mStatusBarToggling) {
            return;
        }
        mStatusBarToggling = false;
        int version = Build.VERSION.SDK_INT;
        try {
            Object statusBarService = sAppContext.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method expand = null;
            if (statusBarService != null) {
                if (version <= 16) {
                    expand = statusBarManager.getMethod("expand");
                } else {
                    if (type == 1) {
                        expand = statusBarManager.getMethod("expandNotificationsPanel");
                    } else if (type == 0) {
                        expand = statusBarManager.getMethod("collapsePanels");
                    }
                }
                expand.setAccessible(true);
                expand.invoke(statusBarService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every stored row read, and only when rows changed also flags the cached unread items;
     * mUnreadKeys keeps its keys.
     */
    @Override
    public void markUnread() {
        int ret = new NotificationDao(sAppContext).markAllRead();
        if (ret > 0) {
            synchronized (mUnreadKeys) {
                for (String key : mUnreadKeys) {
                    NtInfoItem item = mNtInfoItems.get(key);
                    if (item != null) {
                        item.setRead(true);
                    }
                }
            }
        }
    }

    /**
     * Cancels a pending timeout and sets sTimedOut at once, then passes the pause state to each
     * listener.
     */
    @Override
    public void notifyPauseChanged(boolean isPaused) {
        mUiHandler.removeMessages(MSG_TIMEOUT);
        if (!sTimedOut) {
            sTimedOut = true;
        }
        for (int i = 0; mListeners != null && i < mListeners.size(); i++) {
            mListeners.get(i).onPauseChanged(isPaused);
        }
    }

    /**
     * Deletes stored records for each package queued by setPkgClean(false), then empties the
     * queue.
     */
    @Override
    public void flushPending() {
        synchronized (mPendingKeys) {
            NotificationDao dao = new NotificationDao(sAppContext);
            for (String pkg : mPendingKeys) {
                dao.removePkg(pkg);
            }
            mPendingKeys.clear();
        }
    }

    @Override
    public void addWhitelistEntry(String pkgName) {
        // The boolean result of the whitelist update is discarded.
        addToWhitelist(pkgName);
    }

    @Override
    public void setStatusBarFlag(boolean toggled) {
        CleanPreferences.setStatusBarFlag(sAppContext, toggled);
    }

    @Override
    public boolean isSettingEnabled() {
        return CleanPreferences.isSettingEnabled(sAppContext);
    }

    /**
     * Sends MSG_TIMEOUT after 10 seconds unless the engine has already timed out or one is
     * pending.
     */
    @Override
    public void scheduleTimeout() {
        if (!sTimedOut) {
            if (!mUiHandler.hasMessages(3)) {
                mUiHandler.sendEmptyMessageDelayed(3, 10000);
            }
        }
    }

    @Override
    public boolean isTimedOut() {
        return sTimedOut;
    }

    @Override
    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    /** Box categories are the tags listed with a category in tags-sorted.txt. */
    @Override
    public boolean isBoxCategory(String category) {
        // A tag listed only with an unrecognized category maps to -1 and so also returns false.
        return getTagFlags(category) > 0;
    }

    /** Tells the user that an allowed app posts too often, and leads to the allow/block screen. */
    @Override
    public void onRecordAdded(String pkgName) {
        // Uses the cached label when the package is known and the raw package name otherwise. The
        // activity intent needs NEW_TASK because it starts from the application context, and the
        // send time is saved afterwards.
        checkInit();
        AppIconInfo info = getPkgSetting(pkgName);
        String label = info != null ? info.getLabel() : pkgName;
        Intent intent = new Intent(sAppContext, NotificationListManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(sAppContext)
                .setSmallIcon(R.drawable.icon_noti_statusbar)
                .setContentTitle(sAppContext.getString(R.string.notifyclean_noisy_title, label))
                .setContentText(sAppContext.getString(R.string.notifyclean_noisy_content))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(sAppContext, NOISY_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) sAppContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOISY_NOTIFY_ID, builder.build());
        NotifyCleanChecker.setLastNotifyTime(sAppContext, System.currentTimeMillis());
    }
}
