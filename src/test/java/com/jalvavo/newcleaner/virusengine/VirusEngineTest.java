/*
 * Runs the antivirus engine end to end against the local verdict server. It covers a quick scan
 * over two fake installed apps, a repeat scan with the server stopped, and the single-app check.
 * Results arrive through callbacks run on the main looper, so each test waits with runUntil on
 * something a callback sets. stopCloud shuts down any server a test left running.
 */
package com.jalvavo.newcleaner.virusengine;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.*;
import static org.junit.Assert.*;

import com.jalvavo.newcleaner.virusengine.entry.BugInfo;
import com.jalvavo.newcleaner.virusengine.entry.MemoryScanInfo;
import com.jalvavo.newcleaner.virusengine.entry.PrivacyInfo;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;
import com.jalvavo.newcleaner.virusengine.func_interface.IScanListener;
import com.jalvavo.newcleaner.virusengine.schedule.ContextScanStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.virus.VirusCloudServer;

@RunWith(RobolectricTestRunner.class)
public class VirusEngineTest {
    /**
     * Set to null when a test stops the server itself, so stopCloud does not stop it a second
     * time.
     */
    private VirusCloudServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    /**
     * Records only what the assertions use: verdicts by package, fake progress values, the privacy
     * and bug callbacks, and whether the fake scan finished. The other callbacks do nothing.
     */
    static class Recorder implements IScanListener {
        final Map<String, ScanInfo> verdicts = new HashMap<>();
        final List<Float> progress = new ArrayList<>();
        int bugReports;
        boolean privacy, finished;

        public void onScanStart(int numeric) { }
        public void onScanProgress(int numeric) { }
        /**
         * Keyed by package name, so a later verdict for the same app replaces the earlier one.
         */
        public void onScanOneComplete(int current, ScanInfo info) { verdicts.put(info.packageName, info); }
        public void onScanFinish(List<ScanInfo> resutList) { }
        public void onError(String error) { }
        public void onScanStop() { }
        public void onFakeProgress(float numeric) { progress.add(numeric); }
        public void onFakeScanFinish() { finished = true; }
        public void onFakeScanCancel() { }
        public void onPrivacyScanComplete(PrivacyInfo info) { privacy = true; }
        public void onBugScanComplete(BugInfo info) { bugReports++; }
        public void onMemoryScanComplete(MemoryScanInfo info) { }
    }

    @Test
    public void quickScanJudgesEachAppThroughTheCloudAndCachesTheVerdicts() throws Exception {
        cloud = startCloud();
        install(FAKE_BANK);
        install(NOTES);
        // Both scans run on this one engine, so the second scan sees the verdicts the first one
        // cached.
        VirusEngine engine = VirusEngine.open(app(), null).setScanStrategy(new ContextScanStrategy(app()));
        Recorder first = new Recorder();
        engine.startQuickScan(null, first);
        // onFakeScanFinish is the end signal here, not onScanFinish.
        runUntil(() -> first.finished);

        ScanInfo bank = first.verdicts.get(FAKE_BANK);
        assertEquals(1, bank.state);
        assertEquals(0, bank.riskLevel);
        assertEquals("Android/Trojan.FakeBank", bank.virusName);
        assertEquals(-10001, first.verdicts.get(NOTES).riskLevel);
        assertTrue(first.privacy);
        // One quick scan gives exactly two bug reports, and the last fake progress value is
        // exactly 100.
        assertEquals(2, first.bugReports);
        assertEquals(100f, first.progress.get(first.progress.size() - 1), 0f);

        // With the cloud gone, the next scan still knows the virus from the cache.
        cloud.stop();
        cloud = null;
        Recorder second = new Recorder();
        engine.startQuickScan(null, second);
        runUntil(() -> second.finished);
        // With the server stopped, only the cached verdict can still flag the app.
        assertEquals(1, second.verdicts.get(FAKE_BANK).state);
    }

    @Test
    public void realTimeCheckReportsTheNewAppOnce() throws Exception {
        cloud = startCloud();
        install(FAKE_BANK);
        List<ScanInfo> reports = new ArrayList<>();
        // isVirus checks one package and reports through the callback; the test waits only for the
        // first report.
        VirusEngine.open(app(), null).isVirus(FAKE_BANK, reports::add);
        runUntil(() -> !reports.isEmpty());
        assertEquals(1, reports.get(0).state);
        assertEquals("Android/Trojan.FakeBank", reports.get(0).virusName);
    }
}
