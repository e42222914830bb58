/*
 * Robolectric tests for NotificationDialogActivity as built through its DialogBuilder. Each test
 * lets show() start the activity, takes the started Intent from the application shadow and builds
 * the activity from it. It then clicks views and checks which callback fired. The answers array
 * records positive, negative and outside taps at indexes 0, 1 and 2; JUnit creates a new test
 * instance per test, so every entry starts false.
 */
package com.jalvavo.newcleaner.UI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Screen 8: the shared dialog and its styles. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean[] answers = new boolean[3];

    /**
     * show() only queues a start on the application, so the dialog exists only once its Intent is
     * built here with setup(), which runs create through resume.
     */
    private ActivityController<NotificationDialogActivity> build(int style) {
        new NotificationDialogActivity.DialogBuilder(app).setStyle(style).setTitle("title").setContent("content")
                .setIconRes(R.drawable.uninstall_app_dialog_icon).setPositiveText("yes").setNegativeText("no")
                .setCallback(new NotificationDialogActivity.ButtonListener() {
                    public void onPositive() { answers[0] = true; }
                    public void onNegative() { answers[1] = true; }
                })
                .setRootClickListener(() -> answers[2] = true)
                .show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(NotificationDialogActivity.class, intent).setup();
    }

    private NotificationDialogActivity show(int style) {
        return build(style).get();
    }

    @Test
    public void iconStyleAnswersBothButtonsAndTheOutsideTap() {
        NotificationDialogActivity dialog = show(102);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_icon).getVisibility());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(answers[0] && dialog.isFinishing());

        // The negative and root taps are checked on dialogs of other styles, so each style used
        // here must show the view that is clicked.
        show(101).findViewById(R.id.dialog_nagative_button).performClick();
        assertTrue(answers[1]);
        show(103).findViewById(R.id.dialog_root_layout).performClick();
        assertTrue(answers[2]);
    }

    @Test
    public void aDialogKeepsItsOwnCallbacksWhenAnEarlierOneClosesAndNoneOfTheEarlierOnes() {
        // Builds the first dialog and queues the second, then answers and destroys the first
        // before the second is created. The second dialog must ignore the first's root listener,
        // leaving answers[2] false, yet still call its own positive callback.
        ActivityController<NotificationDialogActivity> first = build(102);
        boolean[] later = new boolean[1];
        new NotificationDialogActivity.DialogBuilder(app).setStyle(101).setTitle("t").setContent("c")
                .setCallback(new NotificationDialogActivity.ButtonListener() {
                    public void onPositive() { later[0] = true; }
                    public void onNegative() { }
                }).show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        first.get().findViewById(R.id.dialog_nagative_button).performClick();
        first.pause().stop().destroy();

        NotificationDialogActivity second = Robolectric.buildActivity(NotificationDialogActivity.class, intent).setup().get();
        second.findViewById(R.id.dialog_root_layout).performClick();
        assertFalse(answers[2]);
        second.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(later[0]);
    }

    @Test
    public void residualStyleRemembersTodayWhenTicked() {
        NotificationDialogActivity dialog = show(105);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.notification_install_layout).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.notification_checkbox)).setChecked(true);
        // Ticking the box alone stores today's date, before any button is pressed.
        assertEquals(TimeUtils.getTodayDate(), PreferenceHelper.get("dialog_uninstall_time", "default"));
        dialog.findViewById(R.id.notification_install_positive_button).performClick();
        assertTrue(answers[0]);
    }
}
