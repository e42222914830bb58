/*
 * Hosts SetPinFragment so the user can set a new PIN, finishing when the fragment posts a
 * LockEvent of type 1. EventBus registration spans onCreate to onDestroy. This activity sets
 * PasswordManager's set-PIN flag to true in onResume and back to false in onPause, so the flag
 * follows the time the screen is in the foreground.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.launch.setup.SetPinFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ResetPinLockActivity extends BaseApplockActivity {

    private static final String PIN_FRAGMENT_TAG = "set_pin_fragment";

    private SetPinFragment pinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_reset_pin);
        setTitle(R.string.fragment_tools_applock_title);
        EventBus.getDefault().register(this);

        // Read once and removed from the intent. When true, it turns on the fragment's dark theme,
        // whether the fragment is new or restored.
        boolean isNeedReset = getIntent().getBooleanExtra(
                "to_create_from_setting", false);
        getIntent().removeExtra("to_create_from_setting");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag first avoids adding a duplicate after recreation.
        pinFragment = (SetPinFragment) fragmentManager.findFragmentByTag(PIN_FRAGMENT_TAG);
        if (pinFragment == null) {
            pinFragment = SetPinFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.reset_pin, pinFragment, PIN_FRAGMENT_TAG).commit();
        }
        if (isNeedReset) {
            pinFragment.enableDarkTheme();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(LockEvent event) {
        // Type 1 is the only event acted on: toast, an analytics event with type pin and from
        // update, then finish.
        if (event.getType() == 1) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
            UltraAnalytics.newEvent("password_set").addParam("type", "pin")
                    .addParam("from", "update").report();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and cleared in onPause, so the flag is true only while this screen
        // is in the foreground.
        PasswordManager.getInstance(this).setSetPinPassword(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PasswordManager.getInstance(this).setSetPinPassword(false);
    }
}
