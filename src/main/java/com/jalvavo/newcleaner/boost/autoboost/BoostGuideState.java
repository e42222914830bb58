/*
 * Reads and writes the auto boost flag through PreferenceHelper, and keeps the guide state under
 * GUIDE_STATE_KEY in PREFS_NAME.
 */
package com.jalvavo.newcleaner.boost.autoboost;

import com.baron.MPSharedPreferences.e;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.util.PrefKeys;

/**
 * The auto boost setting ("automatically_boost_enable", the one the settings and the guide page
 * write) and how far its guide has gone: state 1 before any guide, 2 once the guide page has been
 * shown (the screen-on dialog may then offer it once), 3 after that dialog.
 */
public class BoostGuideState {

    private static final String PREFS_NAME = "boost_config";
    private static final String GUIDE_STATE_KEY = "auto_boost_guide_state";
    private static final int STATE_NEW = 1;
    private static final int STATE_LAST = 3;

    public static boolean isEnabled() {
        return (Boolean) PreferenceHelper.get(PrefKeys.AUTO_BOOST_ENABLE, false);
    }

    public static void enable() {
        PreferenceHelper.put(PrefKeys.AUTO_BOOST_ENABLE, true);
    }

    public static int getGuideState() {
        return e.a(PREFS_NAME, 0).a(GUIDE_STATE_KEY, STATE_NEW);
    }

    public static void onGuideShown() {
        // Steps the state by one and caps it at STATE_LAST: 1 becomes 2, 2 becomes 3 and 3 stays
        // 3, so repeated calls never pass the last state.
        int state = Math.min(getGuideState() + 1, STATE_LAST);
        e.a(PREFS_NAME, 0).a().a(GUIDE_STATE_KEY, state).c();
    }
}
