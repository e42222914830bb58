/*
 * Opens the policy page with the privacy flag set to false and checks that it loads the English
 * terms-of-use asset and shows the terms title. It then clicks disagree in the GDPR dialog and
 * checks the result handed back to its caller.
 */
package com.jalvavo.newcleaner.UI.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvavo.newcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen 7: the policy pages open from the app's assets; the GDPR dialog answers its caller. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    @Test
    public void termsAndPrivacyPagesLoadFromTheSetting() {
        Intent terms = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)
                .putExtra("webview_is_privacy_policy", false);
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, terms).setup().get();
        // webView is read straight from the activity, and its shadow records the last URL loaded.
        // A false flag must select the terms file, not the privacy file.
        assertEquals("file:///android_asset/policy/en/terms-of-use.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.about_term_use), page.getSupportActionBar().getTitle());
    }

    @Test
    public void gdprDialogReturnsTheAnswer() {
        GdprAcitivty dialog = Robolectric.buildActivity(GdprAcitivty.class).setup().get();
        dialog.findViewById(R.id.disagree).performClick();
        // Even a disagree click returns RESULT_OK. The answer itself travels in the "result" extra
        // and must equal the companion's result code.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(GdprAcitivty.Companion.getResultCode(), shadowOf(dialog).getResultIntent().getIntExtra("result", 0));
    }
}
