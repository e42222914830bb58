/*
 * Tests the CPU cooler screen. A sticky battery broadcast reports 45 °C before each test. One test
 * waits for the result page, clicks its button, and expects the checked game to be stopped and a
 * second-type boost record saved. The other checks that the temperature is shown in Fahrenheit by
 * default and in Celsius once the unit setting is stored.
 */
package com.jalvavo.newcleaner.boost;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.runUntil;
import static com.jalvavo.newcleaner.boost.BoostTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity;
import com.jalvavo.newcleaner.UI.antivirus.CpuResultFragment;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerJobTest {

    @Before
    public void batteryAt45Celsius() {
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 450 means 45.0 °C.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 450));
    }

    private static Fragment shownPage(CpuCoolerActivity activity) {
        // Commits pending fragment transactions before the lookup, so a newly replaced page is
        // found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void coolingStopsTheCheckedAppAndSavesTheRecord() throws Exception {
        setRunning(game());
        CpuCoolerActivity activity = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        runUntil(() -> shownPage(activity) instanceof CpuResultFragment);

        Thread.sleep(1100); // the page ignores clicks in its first second
        shownPage(activity).getView().findViewById(R.id.button).performClick();
        // Ends once the game was passed to killBackgroundProcesses and a second-type boost record
        // is active.
        runUntil(() -> GAME.equals(activityManager().getBackgroundPackage()) && BoostHistory.isSecondBoostActive());
    }

    @Test
    public void temperatureFollowsTheUnitSetting() {
        CpuCoolerActivity fahrenheit = Robolectric.buildActivity(CpuCoolerActivity.class).create().start().get();
        TextView temp = fahrenheit.findViewById(R.id.tv_temp);
        // 45 °C is 45*9/5 + 32 = 113 °F, shown when no unit has been stored.
        assertTrue(temp.getText().toString(), temp.getText().toString().startsWith("113"));

        // Storing true under this key switches newly created screens to Celsius.
        PreferenceHelper.put("temperture_unit_c", true);
        CpuCoolerActivity celsius = Robolectric.buildActivity(CpuCoolerActivity.class).create().start().get();
        temp = celsius.findViewById(R.id.tv_temp);
        assertTrue(temp.getText().toString(), temp.getText().toString().startsWith("45"));
    }
}
