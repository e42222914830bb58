/*
 * Tests BoostLoader's scans against a fixed set of running processes. await starts either the
 * boost scan or the candidate scan with a new ProcessCondition, then waits through runUntil until
 * the callback has delivered a list. The tests check which packages come back, with their pids,
 * and how each is marked.
 */
package com.jalvavo.newcleaner.boost;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.runUntil;
import static com.jalvavo.newcleaner.boost.BoostTestSupport.*;
import static org.junit.Assert.*;

import android.app.ActivityManager.RunningAppProcessInfo;

import com.jalvavo.basemodule.util.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoostLoaderTest {

    /**
     * This app, the game and five more processes, with pids 3999902-3999906 and uids 10502-10506.
     * All are cached except the last, which is in the foreground.
     */
    private static void setMixedApps() {
        setRunning(game(),
                process("com.zalvilor.security", 3999902, 10502, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.android.contacts", 3999903, 10503, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.example.weather", 3999904, 10504, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.example.clock", 3999905, 10505, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.example.music", 3999906, 10506, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
    }

    private static List<JunkItem> await(boolean candidates) {
        final List<List<JunkItem>> box = new ArrayList<>();
        ResultCallback<List<JunkItem>> callback = new ResultCallback<List<JunkItem>>() {
            @Override
            public void onResult(List<JunkItem> value) {
                // Only the first delivered list is used.
                box.add(value);
            }
        };
        if (candidates) {
            BoostLoader.scanBoostCandidates(callback, new ProcessCondition());
        } else {
            BoostLoader.scan(callback, new ProcessCondition());
        }
        runUntil(() -> !box.isEmpty());
        return box.get(0);
    }

    @Test
    public void boostScanKeepsOnlyAppsThatMayBeStopped() {
        setMixedApps();
        List<JunkItem> items = await(false);
        // Of the seven processes, including this app, only the game may be stopped.
        assertEquals(1, items.size());
        assertEquals(GAME, items.get(0).packageName);
        // The game's pid from setRunning is carried through into the item.
        assertEquals(3999901, (int) items.get(0).pids.get(0));
    }

    @Test
    public void coolerScanListsKeptAppsUnchecked() {
        setMixedApps();
        Map<String, Integer> special = new HashMap<>();
        for (JunkItem item : await(true)) {
            // Checked items map to -1 and the others to their specialType. Because the whole map
            // is compared, this app's own process must not be listed.
            special.put(item.packageName, item.checkState.checked ? -1 : item.checkState.specialType);
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put(GAME, -1);
        expected.put("com.android.contacts", 3);
        expected.put("com.example.weather", 1);
        expected.put("com.example.clock", 2);
        expected.put("com.example.music", 4);
        assertEquals(expected, special);
    }

    @Test
    public void bundledFilterIsUnpackedAtStartUp() {
        setRunning(game());
        // Waits until the bundled filter is installed; scanJunk is then called directly and
        // returns its list.
        runUntil(FilterDatabase::isInstalled);
        List<JunkItem> items = BoostLoader.scanJunk();
        assertEquals(1, items.size());
        assertEquals(GAME, items.get(0).packageName);
    }
}
