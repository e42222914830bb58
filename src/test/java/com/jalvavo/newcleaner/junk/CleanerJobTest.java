/*
 * Tests the junk cleaner screen end to end. put writes files under external storage and install
 * registers apps. CleanerActivity scans, shows a JunkDetailFragment whose clean button deletes the
 * checked items, and then shows a ResultFragment tagged "result_fragment". last_clean_time in
 * PreferenceHelper sets a fifteen-minute window in which no scan runs, so every test starts and
 * ends with it at 0.
 */
package com.jalvavo.newcleaner.junk;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.runUntil;
import static com.jalvavo.newcleaner.junk.JunkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.CleanerActivity;
import com.jalvavo.newcleaner.UI.antivirus.JunkDetailFragment;
import com.jalvavo.newcleaner.UI.antivirus.ResultFragment;
import com.jalvavo.newcleaner.UI.util.JunkItem;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CleanerJobTest {

    @Before
    public void grantStorage() {
        // Storage permission is granted so the scan can read and delete the files the tests write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called from setup as well, so a clean left by an earlier test cannot skip this test's
        // scan.
        forgetTheLastClean();
    }

    /** PreferenceHelper keeps its store across tests, and a recent clean would stop other tests' scans. */
    @After
    public void forgetTheLastClean() {
        PreferenceHelper.put("last_clean_time", 0L);
    }

    private static Fragment page(CleanerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Looks only at rows currently attached to the list, and matches the JunkItem tag of each
     * row's checkbox by size; returns null when no shown row has that size.
     */
    private static View checkBoxOfSize(RecyclerView list, long size) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View check = list.getChildAt(i).findViewById(R.id.iv_check);
            if (check != null && check.getTag() instanceof JunkItem && ((JunkItem) check.getTag()).getSize() == size) {
                return check;
            }
        }
        return null;
    }

    @Test
    public void cleanDeletesTheCheckedJunkAndShowsTheResultPage() throws Exception {
        install(APP);
        // Cache of an installed app (4000 bytes), leftover data of the GONE package (3000 bytes),
        // and a stray APK (2000 bytes).
        File cache = put("Android/data/" + APP + "/cache/a.bin", 4000);
        File leftover = put("Android/data/" + GONE + "/files/b.bin", 3000);
        File apk = put("Download/old.apk", 2000);
        CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        // Waits for the detail page and for the clean button to get its listener, since clicking
        // earlier would do nothing.
        runUntil(() -> page(activity) instanceof JunkDetailFragment
                && activity.findViewById(R.id.start_clean).hasOnClickListeners());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(1).performClick(); // expands the app junk header
        runUntil(() -> checkBoxOfSize(list, 3000) != null);
        // Clicking the 3000-byte checkbox unchecks the leftover, so only the cache and the APK are
        // cleaned.
        checkBoxOfSize(list, 3000).performClick();
        activity.findViewById(R.id.start_clean).performClick();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("result_fragment") instanceof ResultFragment);

        assertFalse(cache.exists());
        assertFalse(apk.exists());
        assertTrue(leftover.exists());
        // 4000 + 2000 = 6000 bytes cleaned, formatted the same way the result text formats it.
        assertEquals(activity.getString(R.string.result_content_cleaner, Formatter.formatFileSize(activity, 6000)),
                ((TextView) activity.findViewById(R.id.result_desc)).getText().toString());
    }

    @Test
    public void noJunkGoesStraightToTheResultPage() {
        CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("result_fragment") instanceof ResultFragment);
    }

    @Test
    public void withinFifteenMinutesOfACleanTheResultPageShowsWithoutAScan() throws Exception {
        put("Android/data/" + GONE + "/files/b.bin", 3000);
        // 14 minutes after a clean is inside the window, so the result page shows even though junk
        // exists.
        PreferenceHelper.put("last_clean_time", System.currentTimeMillis() - 14 * 60 * 1000);
        CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("result_fragment") instanceof ResultFragment);
    }

    @Test
    public void aCleanStartsTheFifteenMinuteWindow() throws Exception {
        put("Download/old.apk", 2000);
        CleanerActivity first = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        runUntil(() -> page(first) instanceof JunkDetailFragment && first.findViewById(R.id.start_clean).hasOnClickListeners());
        first.findViewById(R.id.start_clean).performClick();
        runUntil(() -> first.getSupportFragmentManager().findFragmentByTag("result_fragment") instanceof ResultFragment);

        // The APK written after the first clean is ignored, because that clean opened a new
        // fifteen-minute window.
        put("Download/new.apk", 2000);
        CleanerActivity second = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        runUntil(() -> second.getSupportFragmentManager().findFragmentByTag("result_fragment") instanceof ResultFragment);
        // The scanner keeps its own copy of a clean that left nothing; other tests scan again.
        java.lang.reflect.Field scannerCopy = com.jalvavo.newcleaner.junk.scan.JunkCacheScanner.class.getDeclaredField("lastCleanTime");
        // 0 matches the value the @After method writes to PreferenceHelper.
        scannerCopy.setAccessible(true);
        scannerCopy.set(null, 0L);
    }
}
