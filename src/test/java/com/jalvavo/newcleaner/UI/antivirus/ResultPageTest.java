/*
 * Builds a bare FragmentActivity whose content is a frame with the fragment_container id, and
 * registers that container with ActivityFragmentManager. It then asks the manager to show a
 * booster result fragment carrying a description. After idling the looper, it checks that the
 * fragment is found under the result_fragment tag and that the title and description views show
 * the booster title and the passed text.
 */
package com.jalvavo.newcleaner.UI.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager;
import com.jalvavo.newcleaner.scan.ScanType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    @Test
    public void theResultPageShowsTheFeatureTitleAndTheDescription() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        // Registration comes before showFragment because it tells the manager which container id
        // to use for this activity.
        ActivityFragmentManager.getInstance().registerActivity(activity, R.id.fragment_container);

        ActivityFragmentManager.getInstance().showFragment(activity,
                ResultFragment.newInstance(ScanType.BOOSTER.ordinal(), "120 MB released", 0, 0));
        // Idles so the fragment transaction commits and its views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("result_fragment") instanceof ResultFragment);
        assertEquals(activity.getString(R.string.result_title_booster),
                ((TextView) activity.findViewById(R.id.result_title)).getText().toString());
        TextView desc = activity.findViewById(R.id.result_desc);
        assertEquals("120 MB released", desc.getText().toString());
        assertEquals(View.VISIBLE, desc.getVisibility());
    }
}
