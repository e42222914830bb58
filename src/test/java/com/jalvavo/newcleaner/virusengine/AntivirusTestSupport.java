/*
 * Steps shared by the antivirus tests. They get the Robolectric application ready, register fake
 * installed packages with the shadow package manager, start the local verdict server and run the
 * main looper until a condition holds. startCloud has to run before a scan, because it empties the
 * ignore list and stores the server URL under virus_cloud_url.
 */
package com.jalvavo.newcleaner.virusengine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.baron.MPSharedPreferences.e;
import com.jalvavo.newcleaner.data.provider.IgnoreListContract;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.virus.VirusCloudServer;

/** Shared steps of the antivirus tests: apps, the local verdict server, waiting. */
public class AntivirusTestSupport {
    /**
     * The tests expect a Trojan verdict for FAKE_BANK and a different risk level for NOTES from
     * the bundled signatures.
     */
    public static final String FAKE_BANK = "com.example.fakebank";
    public static final String NOTES = "com.example.notes";

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        e.a(app, app.getPackageName() + ".mpconfigprovider");
        return app;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is the last dot-separated part, so com.example.fakebank is labelled fakebank.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Starts the verdict server over the bundled signature list and points the app at it. */
    public static VirusCloudServer startCloud() throws Exception {
        // The ignore list's database helper is a process-wide singleton: each scan test starts empty.
        app().getContentResolver().delete(IgnoreListContract.IgnoreListColumns.Companion.getContentUri(), null, null);
        VirusCloudServer server = VirusCloudServer.withBundledSignatures();
        // start(0) takes a free port, and the stored value is what the engine reads as its cloud
        // address.
        PreferenceHelper.put("virus_cloud_url", server.start(0));
        return server;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void runUntil(BooleanSupplier condition) {
        // A real-time deadline, because the scan's network calls run on real threads that fake
        // looper time does not move forward.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper by 20 ms of fake time, then sleeps 5 ms of real
            // time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        // A last idle runs tasks posted just as the condition became true, before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
