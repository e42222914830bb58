/*
 * Runs the app-lock jobs that reach a server against a local AppLockServer whose root is a
 * per-test temporary folder. Each test writes the JSON, image and zip files that server hands out,
 * then drives the real screens or managers. setUp resets shared singletons, starts the server and
 * saves its base URL in ServerSettings; tearDown stops it. Network work finishes off the test
 * thread, so the tests poll with await until the expected result appears.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.config.ServerSettings;
import com.jalvavo.newcleaner.applock.module.pendant.PendantManager;
import com.jalvavo.newcleaner.applock.module.setting.activity.ForgetPassWordActivity;
import com.jalvavo.newcleaner.applock.module.theme.ThemeHelper;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeDetailActivity;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeStoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.applock.AppLockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to a server, against the local replacement: reset email, theme store, pendant. */
@RunWith(RobolectricTestRunner.class)
public class AppLockServersTest {

    /**
     * A fresh directory for each test, used as the server root, so fixture files written by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppLockServer server;
    private Application app;
    /**
     * URL prefix returned by start; fixture JSON embeds it so links inside the catalog and config
     * point back at the local server.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Clears singletons before anything reads settings, so instances cached by an earlier test
        // are not reused.
        AppLockTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = new AppLockServer(folder.getRoot());
        base = server.start(0);
        // Saved before any screen or manager is built, so their requests go to the local server.
        ServerSettings.setServerBase(app, base);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition up to 300 times with a 20 ms sleep between checks, about 6 seconds of
     * wall time. Each round also runs queued main-looper tasks, because under Robolectric
     * callbacks posted there by background work only run when the looper is idled. The final
     * assert makes a timeout fail instead of passing silently.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static byte[] zip(String entry, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the zip stream finishes the archive before toByteArray reads it; reading inside
        // the try block would give an incomplete file.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 bitmap encoded as PNG gives a small valid image for thumbnails and zip entries.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void forgottenPasswordSendsTheResetEmailToTheServer() throws Exception {
        // With a security email saved, the send button takes the email path.
        AppLockSettings.getInstance(app).setSecurityEmail("owner@example.com");
        Activity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        forget.findViewById(R.id.bt_send).performClick();
        // The request is sent asynchronously, so wait until the server has recorded it.
        await(() -> !server.getResetEmails().isEmpty());
        assertEquals("owner@example.com", server.getResetEmails().get(0));
    }

    @Test
    public void withoutAnEmailOrAGoogleAccountTheSecurityAnswerIsAsked() {
        Activity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        // With no email saved, the screen shows a text field for the security answer.
        assertNotNull(forget.findViewById(R.id.edit_text));
    }

    @Test
    public void themeFromTheStoreIsDownloadedAndApplied() throws Exception {
        // A catalog with one theme whose thumbnail URL points at the local server; the thumbnail
        // and the theme zip are written under the same root next.
        Files.write(new File(folder.getRoot(), "themes.json").toPath(),
                ("{\"Themes\":[{\"ID\":\"blue\",\"Name\":\"Blue\",\"BackgroundColor\":\"#FF0000FF\",\"PatternColor\":\"#FFFFFFFF\","
                        + "\"Thumbnails\":{\"Url\":\"" + base + "/themes/blue.png\"}}]}").getBytes(StandardCharsets.UTF_8));
        new File(folder.getRoot(), "themes").mkdirs();
        Files.write(new File(folder.getRoot(), "themes/blue.png").toPath(), png());
        Files.write(new File(folder.getRoot(), "themes/blue.zip").toPath(), zip("blue/background.png", png()));

        Activity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) store.findViewById(R.id.theme_list);
        // Two items for a one-theme catalog: the adapter adds one row of its own beside the theme.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay views out by itself; measuring and laying out a 1080x4000 area
        // makes the list bind rows, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Thumbnails load asynchronously, so wait for the first row's image.
        await(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

        ((com.jalvavo.newcleaner.applock.module.theme.store.ThemeStoreAdapter.OnThemeClickListener) store).onItemClick(null, 0);
        // The click starts the detail screen through an intent; building the detail activity from
        // that recorded intent gives it the same extras.
        Intent detail = shadowOf(store).getNextStartedActivity();
        Activity detailActivity = Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup().get();
        detailActivity.findViewById(R.id.theme_apply).performClick();
        // Applying downloads and unpacks the zip in the background, so poll until a current theme
        // is set.
        await(() -> new ThemeHelper(app).getCurrentTheme() != null);
        assertEquals("blue", new ThemeHelper(app).getCurrentTheme().getId());
        // The applied-theme path stored in LockPreferences must name an existing file, proving the
        // download reached the disk.
        assertTrue(new File(com.jalvavo.newcleaner.applock.library.window.LockPreferences.getInstance(app).getApplyTheme()).isFile());
    }

    @Test
    public void pendantIconsComeFromTheConfiguredZip() throws Exception {
        Files.write(new File(folder.getRoot(), "pendant.zip").toPath(), zip("ApplockAdRes/ufo.png", png()));
        Files.write(new File(folder.getRoot(), "pendant.json").toPath(),
                ("{\"config\":[{\"version\":\"2\",\"url\":\"" + base + "/pendant.zip\"}]}").getBytes(StandardCharsets.UTF_8));
        PendantManager.getInstance().fetchConfig(app);
        // Extraction keeps the zip's inner path under files/applock/pendant, so wait for that
        // exact file.
        await(() -> new File(app.getFilesDir(), "applock/pendant/ApplockAdRes/ufo.png").isFile());
        assertNotNull(PendantManager.getInstance().getRandomIcon(app));
    }
}
