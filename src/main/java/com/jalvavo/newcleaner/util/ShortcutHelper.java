/*
 * Adds and removes a home-screen shortcut that opens MainActivity with the smartlock_args extra
 * set to smartlock_booster, using the launcher INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts.
 * The SHORTCUT_ENABLE preference records that the shortcut was added, so addShortcut does nothing
 * more until removeShortcut clears it. Before sending, LauncherShortcutUtil is asked whether a
 * matching shortcut already exists.
 */
package com.jalvavo.newcleaner.util;

import android.content.Context;
import android.content.Intent;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;

public class ShortcutHelper {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ShortcutHelper instance = new ShortcutHelper();

    public static ShortcutHelper getInstance() {
        return instance;
    }

    private ShortcutHelper() {
    }

    public void addShortcut(Context context) {
        // A stored true means the install broadcast was already sent; the default false lets the
        // first call proceed.
        if ((boolean) (PreferenceHelper.get(PrefKeys.SHORTCUT_ENABLE, false))) {
            return;
        }
        try {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            String name = context.getResources().getString(R.string.result_toolbar_title_booster);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(MyApplication.Companion.getContext(), R.mipmap.ic_launcher_shortcut);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, MainActivity.class);
            intent.putExtra("smartlock_args", "smartlock_booster");
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            // The broadcast is sent, and the flag set, only when the favorites query finds no row
            // with this name and intent. If a matching shortcut already exists, the flag stays
            // false, so the next call queries again. Because hasShortcut returns false on any
            // failure, a launcher it cannot query always gets the broadcast.
            if (!LauncherShortcutUtil.hasShortcut(context, name, intent)) {
                context.sendBroadcast(shortcut);
                PreferenceHelper.put(PrefKeys.SHORTCUT_ENABLE, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal matches the title and intent the shortcut was added with, and clears the flag so
     * that the shortcut can be added again.
     */
    public void removeShortcut(Context context) {
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        String title = context.getResources().getString(R.string.result_toolbar_title_booster);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", true);

        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.setClass(context, MainActivity.class);
        intent.putExtra("smartlock_args", "smartlock_booster");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // The flag is cleared right after sending, without checking whether any launcher acted on
        // the broadcast.
        context.sendBroadcast(shortcut);
        PreferenceHelper.put(PrefKeys.SHORTCUT_ENABLE, false);
    }

}
