/*
 * Checks NotifyCleanEngine's decisions about posted notifications and the state it keeps. The
 * tests cover which apps are allowed through or taken, which categories count as box categories,
 * how the allowed list is stored and reloaded, and how titles and ongoing notifications are
 * parsed. They also check that stored items survive a restart and that installs and removals are
 * followed. Each test gets a new engine from freshEngine and builds notifications with
 * NotifyTestSupport helpers; calling freshEngine a second time acts as a restarted app and reads
 * back what the first engine saved.
 */
package com.jalvavo.newcleaner.notifyclean;

import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.CHAT;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.SPAM;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.context;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.freshEngine;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.installApp;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.notification;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.sbn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.jalvavo.newcleaner.notifyclean.modle.NotifyIgnoreList;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifyCleanEngineTest {

    @Test
    public void allowedAppsPassAndBlockedAppsAreTaken() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        // isIgnored true means the notification passes untouched: in a fresh engine CHAT is
        // allowed and SPAM is not.
        assertTrue(engine.parseNotification(sbn(CHAT, 1, notification("hi", "there"))).isIgnored());
        NtInfoItem item = engine.parseNotification(sbn(SPAM, 2, notification("Sale", "50% off")));
        assertFalse(item.isIgnored());
        // The map key joins package and notification id with a colon, here SPAM plus ":2".
        assertEquals(SPAM + ":2", item.getMapKey());

        // Blocking CHAT takes it off the allowed list; allowing SPAM drops its stored items.
        engine.addItem(item);
        assertTrue(engine.setPkgClean(CHAT, false));
        assertFalse(engine.isPkgAllowed(CHAT));
        // Once blocked, a new CHAT notification is taken instead of passing.
        assertFalse(engine.parseNotification(sbn(CHAT, 3, notification("hi", "again"))).isIgnored());
        assertTrue(engine.setPkgClean(SPAM, true));
        assertTrue(engine.isPkgAllowed(SPAM));
        assertEquals(0, engine.getCount());

        // With the cleaner switched off every app passes.
        NotifyCleanChecker.disableClean(context());
        // After disableClean even the blocked CHAT passes.
        assertTrue(engine.parseNotification(sbn(CHAT, 4, notification("a", "b"))).isIgnored());
    }

    @Test
    public void boxCategoriesAreTheTaggedNotificationCategories() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        assertTrue(engine.isBoxCategory(Notification.CATEGORY_MESSAGE));
        assertFalse(engine.isBoxCategory(Notification.CATEGORY_SYSTEM));
        // A null category gives false instead of throwing.
        assertFalse(engine.isBoxCategory(null));
    }

    @Test
    public void firstAllowedAppIsStoredWithColons() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        // Empties the saved list so the whitelist entry is the first one written; reloadPkgs then
        // reads it back from storage.
        NotifyCleanChecker.setSavedPkgs(context(), "");
        engine.addWhitelistEntry(SPAM);
        engine.reloadPkgs();
        assertTrue(engine.isPkgCleanable(SPAM));
    }

    @Test
    public void aSecondAllowedAppStaysAllowedWhenTheFirstIsTakenOff() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        assertTrue(engine.setPkgClean(SPAM, true));
        assertTrue(engine.setPkgClean(CHAT, false));
        // Reloading from storage after taking CHAT off must leave SPAM's stored entry intact.
        engine.reloadPkgs();
        assertTrue(engine.isPkgAllowed(SPAM));
    }

    @Test
    public void styledTitlesAndOngoingNotifications() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        SpannableString title = new SpannableString("Big sale");
        // Bold on the first three characters; the item's title must come back as the plain text
        // "Big sale".
        title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, 0);
        NtInfoItem item = engine.parseNotification(sbn(SPAM, 1, notification(title, "today")));
        assertEquals("Big sale", item.getTitle());

        Notification ongoing = notification("Playing", "song");
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        // Ongoing notifications are not parsed at all: the result is null, not an item.
        assertNull(engine.parseNotification(sbn(SPAM, 2, ongoing)));
    }

    @Test
    public void storedItemsComeBackAfterRestart() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        NtInfoItem item = engine.parseNotification(sbn(SPAM, 7, notification("Sale", "now")));
        engine.addItem(item);
        // Runs save work posted to the main looper before the second engine loads.
        shadowOf(Looper.getMainLooper()).idle();

        NotifyCleanEngine restarted = freshEngine();
        NtInfoItem loaded = restarted.getItem(SPAM + ":7");
        assertNotNull(loaded);
        assertEquals("Sale", loaded.getTitle());
        // Sorted items come in groups; the first group holds the one stored item.
        assertEquals(1, restarted.getSortedItems().get(0).getItems().size());
    }

    @Test
    public void firstReloadSeedsTheIgnoreListAndInstallsAreFollowed() throws Exception {
        NotifyCleanEngine engine = freshEngine();
        // Removing "saved_pkgs" from the "notify_clean" preferences acts as a first run, so
        // reloadPkgs seeds the list from NotifyIgnoreList.ignoredProcessNames.
        context().getSharedPreferences("notify_clean", 0).edit().remove("saved_pkgs").commit();
        engine.reloadPkgs();
        assertTrue(NotifyCleanChecker.getSavedPkgs(context()).contains(NotifyIgnoreList.ignoredProcessNames[1]));

        String added = "com.example.fresh";
        // Installed first so the package manager knows the app; the receiver is then called
        // directly with a package: URI.
        installApp(added);
        new AutoStartReceiver().onReceive(context(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + added)));
        // Three seconds of looper time let delayed handling of the install event run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(engine.getInstalledPkgNames().contains(added));

        // The removal event must take the same package back off the engine's installed list.
        new AutoStartReceiver().onReceive(context(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + added)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(engine.getInstalledPkgNames().contains(added));
    }
}
