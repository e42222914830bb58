/*
 * Hosts SetPatternFragment so the user can set a new pattern, and closes once the fragment reports
 * success. The activity registers with EventBus in onCreate and unregisters in onDestroy. A
 * LockEvent of type 1, delivered on the main thread, shows a toast, reports a password_set event
 * and finishes.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.launch.setup.SetPatternFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ResetPatternLockActivity extends BaseApplockActivity {

    private SetPatternFragment patternFragment;

    private static final String PATTERN_FRAGMENT_TAG = "set_pattern_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_reset_pattern);
        setTitle(R.string.fragment_tools_applock_title);
        EventBus.getDefault().register(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The extra is read once and removed from this intent. When it is true, the fragment
        // switches to its dark theme.
        boolean isFromSetting = getIntent().getBooleanExtra(
                "to_create_from_setting", false);
        getIntent().removeExtra("to_create_from_setting");
        // Reusing the fragment found by tag keeps a recreated activity from adding a second copy.
        patternFragment = (SetPatternFragment) fragmentManager
                .findFragmentByTag(PATTERN_FRAGMENT_TAG);
        if (patternFragment == null) {
            patternFragment = SetPatternFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.rl_resetPattern, patternFragment,
                    PATTERN_FRAGMENT_TAG).commit();
        }
        if (isFromSetting) {
            patternFragment.enableDarkTheme();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(LockEvent event) {
        // Other event types are ignored here.
        if (event.getType() == 1) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
            UltraAnalytics.newEvent("password_set").addParam("type", "pattern")
                    .addParam("from", "update").report();
            finish();
        }
    }
}
