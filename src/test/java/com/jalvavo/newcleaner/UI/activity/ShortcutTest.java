/*
 * Toggles the shortcut setting twice and reads the last two broadcasts the application sent: one
 * install-shortcut action followed by one uninstall-shortcut action. The two must carry the same
 * shortcut name and the same target intent, so that the removal refers to the shortcut that was
 * added. A third click must turn the shortcuts_enable preference back on.
 */
package com.jalvavo.newcleaner.UI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 13: the booster shortcut is added and removed from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void shortcutIsRemovedUnderTheNameItWasAddedWith() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first click sends the install broadcast and the second sends the uninstall
        // broadcast, which leaves shotcuts_enable false.
        settings.findViewById(R.id.setting_item_shortcuts).performClick();
        settings.findViewById(R.id.setting_item_shortcuts).performClick();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Taking the last two broadcasts keeps any broadcast sent earlier, such as during activity
        // start-up, from shifting the indexes.
        Intent add = sent.get(sent.size() - 2), remove = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
        assertEquals(add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent added = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Intent removed = remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The target intents are compared by their URI strings because Intent does not override
        // equals.
        assertEquals(added.toUri(0), removed.toUri(0));
        assertFalse((Boolean) PreferenceHelper.get("shotcuts_enable", true));

        settings.findViewById(R.id.setting_item_shortcuts).performClick();
        assertTrue((Boolean) PreferenceHelper.get("shotcuts_enable", false));
    }
}
