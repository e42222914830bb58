/*
 * Drives the app under Robolectric as a launcher would and reports what ends up on screen.
 * startAdServer runs once, before the app starts. start then brings up the other local servers,
 * gives the device a location fix, builds the first intent with firstIntent and creates its
 * activity with launch. follow advances the main looper, launching further activities of the app
 * and granting permissions. It keeps the static stack and createdOnly, which launch and follow
 * share, and both the taps and the final wait go through it so the stack carries over between
 * calls. Last, printTexts and writePng report the top activity.
 */
package com.jalvavo.newcleaner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.newcleaner.applock.config.ServerSettings;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.OwnAdServer;
import stubs.applock.AppLockServer;
import stubs.residual.ResidualCloudServer;
import stubs.virus.VirusCloudServer;
import stubs.weather.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, for a person to see it: the Application named in the
 * manifest first, then the launcher activity (or -Dstart.activity=.UI.activity.X, with
 * -Dstart.extras=key=value,...), following each activity it starts while the main looper runs
 * in step with real time for -Dstart.seconds (default 10), allowing each permission asked for.
 * -Dstart.taps=id,id,... taps those views in turn, each on the screen shown a second after the
 * tap before, as a user would (policy_checkbox,splash_botton,feature_guide_new_close gives
 * consent on the first run and closes the guide). Prints the activity on screen with its visible
 * texts and writes its picture to -Dstart.png (default start.png in the build folder).
 * The stand-in servers of stubs/ run on this machine, and the app's settings point at them.
 * Not a test of its own: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * A value that is unset, empty or still of the form ${...} counts as absent, so an unexpanded
     * placeholder also falls back.
     */
    private static String property(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() || value.startsWith("${") ? fallback : value;
    }

    /** The own ad SDK reads its servers once, so they are set before the app starts. */
    @BeforeClass
    public static void startAdServer() throws Exception {
        OwnAdServer ads = new OwnAdServer();
        // Ad requests and log requests both go to the same server's base URL.
        System.setProperty("ownadsdk.ad_server", ads.baseUrl());
        System.setProperty("ownadsdk.log_server", ads.baseUrl());
    }

    /** The virus verdicts, the leftovers, the weather and the app lock's themes and reset email. */
    private static void startServers(Application app) throws Exception {
        // Each start call returns the server's base URL, which is stored under the preference key
        // named here.
        PreferenceHelper.put("virus_cloud_url", VirusCloudServer.withBundledSignatures().start(0));
        PreferenceHelper.put("residual_cloud_url", new ResidualCloudServer(
                ResidualCloudServer.class.getResourceAsStream("/stubs/residual/rules.txt")).start(0));
        PreferenceHelper.put("weather_server_url", WeatherServer.withBundledData().start(0));
        // The app lock server serves this fresh temporary folder; the theme files are written into
        // it after the server has started.
        File folder = Files.createTempDirectory("applock-server").toFile();
        String appLock = new AppLockServer(folder).start(0);
        // Points the app lock settings at the server just started, so the theme URLs built below
        // share its base.
        ServerSettings.setServerBase(app, appLock);
        // Two themes, each with its thumbnail image and its zip holding the background.
        new File(folder, "themes").mkdirs();
        StringBuilder themes = new StringBuilder();
        // Each row holds a theme ID, a display name and an ARGB colour. The ID is also the file
        // name of the thumbnail and the zip.
        String[][] colors = {{"blue", "Blue", "#FF1565C0"}, {"green", "Green", "#FF2E7D32"}};
        for (String[] theme : colors) {
            // Appends one JSON object per theme. The comma goes only before the second and later
            // objects, so the array stays valid. The thumbnail URL is the server base plus
            // /themes/<id>.png, the file written just below.
            themes.append(themes.length() == 0 ? "" : ",").append("{\"ID\":\"").append(theme[0]).append("\",\"Name\":\"")
                    .append(theme[1]).append("\",\"BackgroundColor\":\"").append(theme[2]).append("\",\"PatternColor\":\"#FFFFFFFF\",")
                    .append("\"Thumbnails\":{\"Color\":\"").append(theme[2]).append("\",\"Url\":\"").append(appLock)
                    .append("/themes/").append(theme[0]).append(".png\"}}");
            // A 32x32 bitmap filled with the theme colour is compressed to PNG once. The same
            // bytes serve as the thumbnail file and as the zip's background entry.
            Bitmap background = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            background.eraseColor(android.graphics.Color.parseColor(theme[2]));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            background.compress(Bitmap.CompressFormat.PNG, 100, png);
            Files.write(new File(folder, "themes/" + theme[0] + ".png").toPath(), png.toByteArray());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "themes/" + theme[0] + ".zip")))) {
                // The zip holds a single entry at <id>/background.png, for example
                // blue/background.png.
                zip.putNextEntry(new ZipEntry(theme[0] + "/background.png"));
                zip.write(png.toByteArray());
            }
        }
        // The finished list is wrapped as {"Themes":[...]} in themes.json at the folder root.
        Files.write(new File(folder, "themes.json").toPath(),
                ("{\"Themes\":[" + themes + "]}").getBytes(StandardCharsets.UTF_8));
        System.out.println("APP servers: virus " + PreferenceHelper.get("virus_cloud_url", "") + ", residual "
                + PreferenceHelper.get("residual_cloud_url", "") + ", weather " + PreferenceHelper.get("weather_server_url", "")
                + ", app lock " + appLock + ", ads " + System.getProperty("ownadsdk.ad_server"));
    }

    @Test
    public void start() throws Exception {
        // The Application named in the manifest has already run onCreate by the time this returns.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APP application: " + app.getClass().getName());
        // The servers and their preferences are set up before the first activity is created, so
        // that activity already sees them.
        startServers(app);
        // The device has a network location fix (London, a city the weather server knows).
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.507);
        here.setLongitude(-0.128);
        // The fix is stamped with the current time so it reads as fresh.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the fix is simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        Intent intent = firstIntent(app);
        ActivityController<? extends Activity> controller = launch(intent);
        // Splitting an empty property yields one empty string, which the next line skips, so by
        // default no taps happen. Before each tap, follow runs one second, so the view is looked
        // up on whatever screen the previous tap led to.
        for (String id : property("start.taps", "").split(",")) {
            if (id.isEmpty()) continue;
            controller = follow(app, controller, 1);
            Activity current = controller.get();
            // getIdentifier turns the id name into a resource id of the app's package. A view that
            // is not found is reported and left untapped.
            View view = current.findViewById(current.getResources().getIdentifier(id, "id", app.getPackageName()));
            System.out.println("APP tap: " + id + (view == null ? " (not on screen)" : ""));
            if (view != null) view.performClick();
        }
        // A start.seconds value that is not a whole number makes parseInt throw, and the run stops
        // here.
        controller = follow(app, controller, Integer.parseInt(property("start.seconds", "10")));
        // A last idle runs any main-looper work due now, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity shown = controller.get();
        System.out.println("APP on screen: " + shown.getClass().getName()
                + (shown.isFinishing() ? " (finishing)" : ""));
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);
        // A relative start.png path is resolved against the working directory of the run.
        writePng(decor, new File(property("start.png", "start.png")));
    }

    /** The activities started and not finished, the one on screen last. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The activities that finished in onCreate, so were never started. */
    private static final Set<ActivityController<? extends Activity>> createdOnly = new HashSet<>();

    /**
     * Runs the main looper for the given seconds, launching each activity of this app that gets started and going
     * back to the one below when the one on screen finishes.
     */
    private static ActivityController<? extends Activity> follow(Application app,
            ActivityController<? extends Activity> controller, int seconds) throws Exception {
        // Only the first call seeds the stack with the launched controller. Later calls are passed
        // the stack's top, so nothing is pushed twice.
        if (stack.isEmpty()) stack.push(controller);
        // Each round covers 100 ms, so seconds * 10 rounds span the requested time; for example,
        // 10 seconds gives 100 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            // Background threads run in real time, so the clock of the main looper keeps pace with it.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // Only one started intent is taken per round, so several starts queued together are
            // handled one per 100 ms.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents naming a component in the app's own package are launched. Permission
            // requests are answered, and anything else is only printed.
            if (next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("APP started: " + next.getComponent().getClassName() + " " + next.getExtras());
                // previous is the activity on top before the new one is pushed.
                ActivityController<? extends Activity> previous = stack.peek();
                stack.push(launch(next));
                // An activity that finished in onCreate was never started, so it is not paused or
                // stopped.
                if (!createdOnly.contains(previous)) previous.pause().stop();
                // If the activity that started the new one is already finishing, it is taken off
                // and destroyed at once rather than left for the sweep below.
                if (previous.get().isFinishing()) {
                    stack.remove(previous);
                    previous.destroy();
                }
            } else if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // The user allows what the screen asks for, in the system's dialog over it.
                stack.peek().pause();
                // The request read back is the last one the top activity made, and it is answered
                // with all of its permissions.
                Activity asking = stack.peek().get();
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED,
                // so every permission is reported as granted.
                int[] results = new int[request.requestedPermissions.length];
                System.out.println("APP permission allowed: " + String.join(",", request.requestedPermissions));
                // The result callback is invoked directly on the activity, then the activity
                // resumes as if the dialog had closed.
                asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                stack.peek().resume();
            } else if (next != null) {
                System.out.println("APP outside intent: " + next);
            }
            // Iterates over a copy because entries are removed from the stack inside the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                // The size check keeps the last activity on the stack even when it finishes, so
                // follow always has a controller to return.
                if (c.get().isFinishing() && stack.size() > 1) {
                    // Only when the finishing activity was on top is the one below restarted and
                    // resumed. A finishing activity lower down is simply removed and destroyed.
                    boolean top = c == stack.peek();
                    stack.remove(c);
                    if (top) {
                        if (!createdOnly.contains(c)) c.pause().stop();
                        stack.peek().restart().resume();
                        System.out.println("APP back to: " + stack.peek().get().getClass().getName());
                    }
                    c.destroy();
                }
            }
        }
        // Returns the activity now on screen, which may differ from the controller that was passed
        // in.
        return stack.peek();
    }

    private static Intent firstIntent(Application app) throws Exception {
        String name = property("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // Asks the package manager for the app's own MAIN/LAUNCHER activities.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
            // Without a launcher entry there is nothing to start, so the run fails here.
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            // The first match is used when several activities are launchers.
            intent = main.setClassName(app, found.get(0).activityInfo.name);
        } else {
            // A name starting with a dot is prefixed with the package name, so .UI.activity.X
            // becomes <package>.UI.activity.X.
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        // For example, start.extras=count=12,debug=true,name=x adds the int 12, the boolean true
        // and the String "x".
        for (String pair : property("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty key (eq of 0) are skipped.
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // The component is never null at this point, because both branches above set a class name.
        System.out.println("APP launch: " + intent.getComponent().getClassName() + " " + intent.getExtras());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name. The cast is unchecked, so
        // a class that is not an Activity fails later, not here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // As on Android, an activity that finishes in onCreate is not started.
        if (controller.get().isFinishing()) {
            createdOnly.add(controller);
            return controller;
        }
        // Runs the remaining lifecycle steps in the order Android uses for a launched activity,
        // ending with its window visible.
        return controller.start().postCreate(null).resume().visible();
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view and for every view under a hidden ancestor, so
        // returning here skips whole hidden subtrees.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and newlines become spaces so each text prints on one line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("APP text: " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View decor, File file) throws Exception {
        // A decor view that was never laid out has a zero size, and a bitmap cannot be created
        // with one. It is therefore measured at exactly 320x470 and laid out at that size first.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view tree onto a canvas backed by the bitmap.
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("APP picture: " + file.getAbsolutePath());
    }
}
