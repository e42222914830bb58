/*
 * Each test builds MainActivity through setup and idles the main looper, then taps views or sends
 * intents and reads the next started activity from the application's shadow. next consumes one
 * started intent per call, so each tap is paired with exactly one result. tap idles the looper for
 * three seconds so that delayed starts are caught. Preferences are written before main is called
 * whenever the screen must read them on creation.
 */
package com.jalvavo.newcleaner.UI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.antivirus.ToolsFragment;
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity;
import com.jalvavo.newcleaner.boost.autoboost.BoostGuideState;
import com.jalvavo.newcleaner.junk.data.JunkSizeEvent;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screens 1-4: the Home tab and its badges, the Tools and More tabs, the deep links and the back-button proposal. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * All screens and broadcasts in a test are recorded on this one application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noFeatureGuide() {
        // Runs before every test, so every MainActivity here is built with this preference already
        // false.
        PreferenceHelper.put("tools_has_red_point_smart_locker", false);
    }

    private MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling after setup runs work posted during creation before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, and the action when the intent has no component
        // (as with the update row's ACTION_VIEW). Otherwise it returns the class name.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private String tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Three seconds of looper time let a start that is posted with a delay still happen before
        // next reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheFirstBoostOffersTheShortcut() {
        MainActivity main = main(new Intent(app, MainActivity.class));
        assertEquals(CleanerActivity.class.getName(), tap(main, R.id.cleaner));
        assertEquals(AntivriusActivity.class.getName(), tap(main, R.id.antiviras));
        assertEquals(CpuCoolerActivity.class.getName(), tap(main, R.id.cpuCooler));
        assertEquals(BoostActvity.class.getName(), tap(main, R.id.booster));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first boost also sends the INSTALL_SHORTCUT broadcast, as the last broadcast so far.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
        int broadcasts = sent.size();
        assertEquals(BoostActvity.class.getName(), tap(main, R.id.booster));
        // A second boost adds no broadcast, so the shortcut is offered only once.
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void toolsRowsOpenTheirFlowsAndDropTheirRedPoints() {
        MainActivity main = main(new Intent(app, MainActivity.class));
        ToolsFragment tools = null;
        // Scans every fragment; if several are ToolsFragment, the last one wins.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ToolsFragment) tools = (ToolsFragment) fragment;
        }
        RecyclerView list = findRecycler(tools.getView());
        list.measure(0, 0);
        // The list is laid out 1080 wide and 4000 high so every row is bound before being clicked.
        list.layout(0, 0, 1080, 4000);
        List<String> opened = new ArrayList<>();
        int redPoints = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows tagged with an Integer are counted and clicked.
            if (!(row.getTag() instanceof Integer)) continue;
            // Red points are counted before the click, since clicking is expected to clear them.
            if (row.findViewById(R.id.list_item_red_point).getVisibility() == View.VISIBLE) redPoints++;
            row.performClick();
            // next is read after each click, so each row is paired with the screen it opened.
            opened.add(next());
        }
        assertTrue(redPoints > 0);
        assertTrue(opened.contains(LaunchActivity.class.getName()));
        assertTrue(opened.contains(NtGuideAnimActivity.class.getName()));
        assertTrue(opened.contains(SmartLockGuideActivity.class.getName()));
        assertTrue(opened.contains(AutomaticallyBoostGuideActivity.class.getName()));
        assertTrue(CleanPreferences.isCleanEnabled(app));
        // A default of true means the check fails if the key was never written at all.
        assertEquals(false, PreferenceHelper.get("tools_has_red_point_auto_boost", true));
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void moreRowsOpenTheirPagesAndCountTheDays() {
        // 3 * 24 * 3600 * 1000L is 259,200,000 ms, three days. The extra second puts the start
        // just past that mark, so the count shows 3.
        PreferenceHelper.put("more_use_day", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000);
        MainActivity main = main(new Intent(app, MainActivity.class));
        assertEquals("3", ((TextView) main.findViewById(R.id.more_use_day)).getText().toString().trim());
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.more_item_setting));
        assertEquals(AboutActivity.class.getName(), tap(main, R.id.more_item_about));
        assertEquals(PrivacyPolicyActivity.class.getName(), tap(main, R.id.more_item_policy));
        assertEquals(RateDialogActivity.class.getName(), tap(main, R.id.more_item_rate));
        // The update row starts an intent with no component, so next returns its ACTION_VIEW
        // action.
        assertEquals(Intent.ACTION_VIEW, tap(main, R.id.more_item_update));
    }

    @Test
    public void smartLockLinksOpenTheirScreensOnCreateAndOnNewIntent() {
        // Each pair is a smartlock_args value and the activity it should open.
        String[][] links = {{"smartlock_clean", CleanerActivity.class.getName()},
                {"smartlock_cpu", CpuCoolerActivity.class.getName()},
                {"smartlock_booster", BoostActvity.class.getName()},
                {"smartlock_setting", SettingActivity.class.getName()},
                {"smartlock_antivirus", AntivriusActivity.class.getName()},
                {"notification_cleaner", NtGuideAnimActivity.class.getName()}};
        // The first link is given on creation. The loop then sends it again, and every other link,
        // through onNewIntent.
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("smartlock_args", links[0][0]));
        assertEquals(links[0][1], next());
        for (String[] link : links) {
            main.onNewIntent(new Intent(app, MainActivity.class).putExtra("smartlock_args", link[0]));
            assertEquals(link[1], next());
        }
        // An unknown value starts nothing.
        main.onNewIntent(new Intent(app, MainActivity.class).putExtra("smartlock_args", "other"));
        assertNull(next());
    }

    @Test
    public void backOnAProposalDayOffersAutoBoostWhoseEnableTurnsItOn() {
        MainActivity main = main(new Intent(app, MainActivity.class));
        // first_day is set to two days and one second ago, after main was built. commit writes it
        // synchronously before back is pressed.
        app.getSharedPreferences(CleanPreferences.PREFS_NAME, 0).edit()
                .putLong("first_day", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 1000).commit();
        main.onBackPressed();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog is built from the exact intent MainActivity started, so it shows what that
        // intent asked for.
        NotificationDialogActivity shown = Robolectric.buildActivity(NotificationDialogActivity.class, dialog).setup().get();
        assertEquals(main.getString(R.string.home_guide_auto_boost_title),
                ((TextView) shown.findViewById(R.id.dialog_title)).getText().toString());
        shown.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(BoostGuideState.isEnabled());
        // Back on a proposal day shows the offer instead of closing the main screen.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void homeBadgesShowTheVirusCountAndJunkSizeUntilTheirScreensOpen() {
        // The virus count is stored before the activity is built, so the badge reads it on
        // creation.
        PreferenceHelper.setVirusNum(2);
        MainActivity main = main(new Intent(app, MainActivity.class));
        TextView viruses = main.findViewById(R.id.antivirusCount), junk = main.findViewById(R.id.cleanerCount);
        assertEquals("2", viruses.getText().toString());
        // Posting the event on the default bus is what sets and shows the junk badge.
        EventBus.getDefault().post(new JunkSizeEvent("120 MB"));
        assertEquals(View.VISIBLE, junk.getVisibility());
        assertEquals("120 MB", junk.getText().toString());

        // Creating CleanerActivity alone hides the junk badge while the virus badge stays.
        // Creating AntivriusActivity then hides the virus badge.
        Robolectric.buildActivity(CleanerActivity.class).create();
        assertEquals(View.GONE, junk.getVisibility());
        assertEquals(View.VISIBLE, viruses.getVisibility());
        Robolectric.buildActivity(AntivriusActivity.class).create();
        assertEquals(View.GONE, viruses.getVisibility());
    }
}
