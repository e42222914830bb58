/*
 * Checks the junk scan and clean path under Robolectric. Each test installs packages through the
 * shadow package manager and writes sized files to emulated storage. It then runs a
 * CleanScanViewMode scan and reads the groups and total size the model publishes. Other tests
 * drive JunkEngineCore directly through a listener, or exercise the whitelist tables, the residual
 * cloud and database lookups, clean protection and the size badge events on EventBus. Tests that
 * change shared preferences, the residual database or engine listeners undo those changes in
 * finally blocks.
 */
package com.jalvavo.newcleaner.junk;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.runUntil;
import static com.jalvavo.newcleaner.junk.JunkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvavo.newcleaner.ViewMode.CleanScanViewMode;
import com.jalvavo.newcleaner.junk.data.JunkSizeEvent;
import com.jalvavo.newcleaner.junk.db.helper.ResidualDbHelper;
import com.jalvavo.newcleaner.junk.db.whitelist.JunkDatabase;
import com.jalvavo.newcleaner.junk.engine.bean.JunkChild;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngine;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngineCore;
import com.jalvavo.newcleaner.junk.engine.cache.JunkSizeCache;
import com.jalvavo.newcleaner.junk.scan.JunkConfig;
import com.jalvavo.newcleaner.junk.strategy.SecularService;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import stubs.residual.ResidualCloudServer;

@RunWith(RobolectricTestRunner.class)
public class JunkEngineTest {

    /**
     * Starts a scan on a new model and blocks in runUntil until the total size LiveData has a
     * value, so callers read groups and totals only after the scan has published them.
     */
    private static CleanScanViewMode scan() {
        CleanScanViewMode model = new CleanScanViewMode(RuntimeEnvironment.getApplication());
        model.scan();
        runUntil(() -> model.getTotalSizeLiveData().getValue() != null);
        return model;
    }

    @Test
    public void scanFindsTheJunkPutOnStorage() throws Exception {
        install(APP);
        put("Android/data/" + APP + "/cache/a.bin", 4000);
        put("Android/data/" + GONE + "/files/b.bin", 3000);
        put("Download/old.apk", 2000);

        CleanScanViewMode model = scan();

        // Group flag 0 holds the installed APP's cache and flag 1 holds the uninstalled GONE
        // package's data folder; the expected total of 9000 is 4000 + 3000 + 2000, so the Download
        // apk counts toward the total without being in either asserted group.
        assertEquals(4000, child(model.getJunkGroups(), 0, APP).size);
        assertEquals(3000, child(model.getJunkGroups(), 1, GONE).size);
        assertEquals(9000L, (long) model.getTotalSizeLiveData().getValue());
    }

    @Test
    public void cleanDeletesOnlyTheCheckedItems() throws Exception {
        install(APP);
        File cache = put("Android/data/" + APP + "/cache/a.bin", 4000);
        File kept = put("Android/data/" + GONE + "/files/b.bin", 3000);
        CleanScanViewMode model = scan();

        // Toggling GONE's leftover leaves only APP's cache checked, and the assertions below show
        // that the toggled file survives the clean.
        child(model.getJunkGroups(), 1, GONE).toggleSelected();
        // 4000 equals the size of the one cache file that stays checked.
        model.setReservedSize(4000);
        model.clean();
        // clean() returns before the deletion is done, so the test waits for the finish LiveData
        // before it checks the files.
        runUntil(() -> model.getFinishLiveData().getValue() != null);

        assertFalse(cache.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void theWhiteListsKeepAppCachesAndLeftoversOutOfTheScan() throws Exception {
        install(APP);
        put("Android/data/" + APP + "/cache/a.bin", 4000);
        put("Android/data/" + GONE + "/files/b.bin", 3000);
        put("Download/old.apk", 2000);
        // Adds one row to each whitelist table, keyed by process_name: APP goes into the cache
        // list and GONE into the leftover list, so the scan drops both and only the 2000-byte apk
        // is left in the total.
        for (String table : new String[]{"CacheWhiteList", "ResidualFileWhiteList"}) {
            ContentValues row = new ContentValues();
            row.put("process_name", table.equals("CacheWhiteList") ? APP : GONE);
            JunkDatabase.getInstance(context()).insert(table, null, row);
        }

        CleanScanViewMode model = scan();

        assertNull(child(model.getJunkGroups(), 0, APP));
        assertNull(child(model.getJunkGroups(), 1, GONE));
        assertEquals(2000L, (long) model.getTotalSizeLiveData().getValue());
    }

    @Test
    public void leftoversIncludeTheFoldersTheResidualCloudNames() throws Exception {
        // The stub server serves tab-separated lines of a package name, a folder name and a type
        // value; Shared is listed for both GONE and the installed APP.
        ResidualCloudServer server = new ResidualCloudServer(new ByteArrayInputStream(
                (GONE + "\tGoneApp\t2\n" + GONE + "\tShared\t2\n" + APP + "\tShared\t2\n").getBytes("UTF-8")));
        // Stores the stub's address under residual_cloud_url so the scan queries it; the finally
        // block stops the server even if an assertion fails.
        PreferenceHelper.put("residual_cloud_url", server.start(0));
        try {
            install(APP);
            put("Android/data/" + GONE + "/files/b.bin", 3000);
            put("GoneApp/media/c.bin", 5000);
            put("Shared/d.bin", 700);

            // The expected leftover size, 8000, is b.bin's 3000 plus GoneApp's 5000; Shared's 700
            // bytes are not counted.
            CleanScanViewMode model = scan();

            // Shared is still used by the installed APP, so only GoneApp joins the leftovers.
            assertEquals(8000, child(model.getJunkGroups(), 1, GONE).size);
        } finally {
            server.stop();
        }
    }

    @Test
    public void leftoversIncludeTheFoldersTheResidualQueryAndTheResidualDatabaseName() throws Exception {
        // cleanType 3 is not one the package query (UninstallRemain) takes: only the residual query names GoneMedia.
        ResidualCloudServer server = new ResidualCloudServer(new ByteArrayInputStream((GONE + "\tGoneMedia\t3\n").getBytes("UTF-8")));
        PreferenceHelper.put("residual_cloud_url", server.start(0));
        // Seeds the residual database: the regex row matches GONE's package name and points to
        // route 7, route 7 names subroute 8, and route 8 stores GoneDb as bytes in dir2.
        SQLiteDatabase db = ResidualDbHelper.getInstance().getDatabase();
        db.execSQL("insert into regexrouteinquery values (?, 7, null)", new Object[]{"com\\.example\\.gone"});
        db.execSQL("insert into routeinquery (routeid, resulttype, subroutes) values (7, 1, '8')");
        db.execSQL("insert into routeinquery (routeid, dir2) values (8, ?)", new Object[]{"GoneDb".getBytes("UTF-8")});
        try {
            put("Android/data/" + GONE + "/files/b.bin", 3000);
            put("GoneMedia/c.bin", 5000);
            put("GoneDb/d.bin", 600);

            // 8600 is 3000 from the data folder, plus 5000 from GoneMedia found by the cloud, plus
            // 600 from GoneDb found by the database.
            assertEquals(8600, child(scan().getJunkGroups(), 1, GONE).size);
        } finally {
            server.stop();
            // Empties both tables so later tests in the same process start from an empty residual
            // database.
            db.execSQL("delete from regexrouteinquery");
            db.execSQL("delete from routeinquery");
        }
    }

    @Test
    public void theMemoryScanGoesThroughTheRunningAppsTheProcessScanLetsGo() {
        install(APP);
        install(GONE);
        // The shadow activity manager reports APP as a cached process and GONE as a foreground
        // one; both are installed, so only importance tells them apart.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process(APP, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process(GONE, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        List<Object> scanned = new CopyOnWriteArrayList<>();
        JunkEngineCore engine = JunkEngineCore.getInstance();
        // Events with code 0 add their data object, and all others add the event code, so the list
        // mixes package names and codes; a CopyOnWriteArrayList lets the engine's threads append
        // while runUntil reads it.
        JunkEngine.EngineListener listener = (event, arg1, arg2, data) -> scanned.add(event == 0 ? data : event);
        engine.addListener(listener);
        // Turns on the memory part of the scan and turns off the system cache part before the scan
        // starts.
        engine.includeMemory = true;
        engine.includeSystemCache = false;
        try {
            engine.startScan(1, true);
            // Waits until event 28 has been reported, and the finally block removes the listener
            // so later tests don't record into this list.
            runUntil(() -> scanned.contains(28));
        } finally {
            engine.removeListener(listener);
        }

        assertTrue(scanned.contains(APP));
        assertFalse(scanned.contains(GONE));
    }

    @Test
    public void aCleanWithinFifteenMinutesProtectsTheCleaner() {
        // Fourteen and sixteen minutes lie either side of the fifteen-minute protection window, so
        // each assertion checks one side of the boundary.
        PreferenceHelper.put("last_clean_time", System.currentTimeMillis() - 14 * 60 * 1000);
        assertTrue(JunkConfig.isCleanProtected());
        PreferenceHelper.put("last_clean_time", System.currentTimeMillis() - 16 * 60 * 1000);
        assertFalse(JunkConfig.isCleanProtected());
    }

    public static class BadgeRecorder {
        final List<String> texts = new ArrayList<>();

        @Subscribe
        public void onEvent(JunkSizeEvent event) {
            texts.add(event.sizeText);
        }
    }

    @Test
    public void theHomeBadgeFollowsTheStoredJunkSize() {
        SecularService.start(-1);
        BadgeRecorder recorder = new BadgeRecorder();
        EventBus.getDefault().register(recorder);
        try {
            // 500L << 20 is 500 MiB; cleaning 200 MiB leaves 300 MiB stored, and the update and
            // the clean each post one event, which gives the two recorded texts.
            JunkSizeCache.getInstance().updateSize(JunkSizeCache.TYPE_STD_JUNK, 500L << 20);
            JunkConfig.clean(context(), 200L << 20, true);
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
        assertEquals(300L << 20, JunkSizeCache.getInstance().getJunkSize(JunkSizeCache.TYPE_STD_JUNK));
        assertEquals(2, recorder.texts.size());
        assertFalse(recorder.texts.get(0).isEmpty());
        assertEquals("", recorder.texts.get(1));
    }
}
