/*
 * Shows a guide screen that asks the user to grant notification-listener access, then hands off to
 * the notification list or posts an event and closes. onCreate sets up preferences and the service
 * helper, records that the guide was entered, and registers a home-press receiver and an event-bus
 * subscriber; onDestroy undoes both registrations and stops the services. The enable button goes
 * straight to the list when access is already on; otherwise it marks the permission as requested,
 * opens system settings and starts the clean service. When the user comes back, onStart clears
 * that flag and onResume routes on whether access is now granted, then finishes.
 */
package com.jalvavo.newcleaner.UI.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.antivirus.NotificationListFragment;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.notifyclean.HomeTabReceiver;
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent;
import com.jalvavo.newcleaner.notifyclean.tracker.NotifyTracker;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.notifyclean.util.AppUtils;
import com.jalvavo.newcleaner.notifyclean.util.CleanServiceUtil;
import com.jalvavo.newcleaner.notifyclean.util.EventBusHolder;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 通知栏清理主界面
 *   <p/>
 * 如果没有启用通知栏清理服务，展示使用说明
 * 如果用户确认启用服务，弹出系统的权限界面
 * 如果已经启用服务，跳转到通知栏已抓取列表界面(NotificationListFragment)
 */
public class NtGuideAnimActivity extends BaseActivity {

    /**
     * Static, so one value is shared by every instance and outlives this activity; onCreate
     * overwrites it from the "from" extra, with -1 when the extra is absent.
     */
    public static int fromSource = -1;

    private Toolbar toolbar;
    private HomeTabReceiver homeTabReceiver;
    /**
     * Built in onCreate; openNotificationSettings starts the service with it and onDestroy stops
     * it, so neither may run before onCreate.
     */
    private Intent serviceIntent;
    private boolean needGuide = true;
    /**
     * Set true only in openNotificationSettings once a settings screen has started; onResume uses
     * it to tell a return from settings apart from the first resume.
     */
    private boolean settingsOpened = false; // 设置界面是否打开过
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DISMISS_KEYGUARD lets this window appear over a non-secure lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.setContentView(R.layout.activity_notification_guide_anim);
        // init runs before refresh and before the shouldShowGuide read below.
        CleanPreferences.init(this);
        CleanPreferences.refresh();
        CleanServiceUtil.init(this);
        // Example: start(context, 11) puts 11 in the extra, so fromSource becomes 11 and
        // initToolbar shows the last_step title.
        fromSource = getIntent().getIntExtra("from", -1);
        // initToolbar reads fromSource, so it has to run after the line above.
        initToolbar();

        // Read before markGuideEntered, so the value reflects the state before this visit.
        needGuide = CleanPreferences.shouldShowGuide(this.getApplicationContext());
        CleanPreferences.markGuideEntered(this.getApplicationContext());
        // 清除工具页通知清理的红点
        PreferenceHelper.put("tools_has_red_point_notification_cleaner", false);
        // Cleared on each entry; the enable click sets it true again just before opening settings.
        NotifyCleanChecker.waitingForPermission = false;

        registerHomeTabReceiver();
        // Lets finishSelf receive NotifyEvent posts; onDestroy unregisters it.
        EventBusHolder.getBus().register(this);

        // setPackage makes the service intent explicit, which startService requires from Android
        // 5.0 on.
        serviceIntent = new Intent("com.ultracleaner.newcleaner.notification");
        serviceIntent.putExtra("data", 1);
        serviceIntent.setPackage(getPackageName());
    }

    private boolean isFromNotificationFlow() {
        // When access is still off after settings, these two sources get an event instead of the
        // list.
        return fromSource == NotificationListFragment.MODE_TEN_ALT || fromSource == 11;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_back_button);
            if (fromSource == 11) {
                actionBar.setTitle(R.string.last_step);
            } else {
                actionBar.setTitle(R.string.app_title);
            }
            actionBar.setElevation(0.0F);
        }
        TextView enableButton = (TextView) this.findViewById(R.id.enableButton);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanPreferences.recordEnableClicked(NtGuideAnimActivity.this);
                // Access already granted: skip settings, open the list with source 0 and close the
                // guide.
                if (AppUtils.isNotificationListenerEnabled(NtGuideAnimActivity.this.getApplicationContext())) {
                    NotificationListFragment.startFromSource(NtGuideAnimActivity.this, 0);
                    finish();
                } else {
                    // These flags are set before settings opens, so onStart can see them when the
                    // user returns.
                    CleanPreferences.setPermissionRequested(NtGuideAnimActivity.this, true);
                    NotifyCleanChecker.waitingForPermission = true;
                    openNotificationSettings();
                    // Runs even if openNotificationSettings found no settings screen, because its
                    // return value is not checked.
                    startCleanService();
                    needGuide = false;
                }
            }
        });
    }

    private void registerHomeTabReceiver() {
        // When onHomePressed fires, it clears the permission-requested flag and stops the clean
        // service, as onStart does.
        homeTabReceiver = new HomeTabReceiver() {
            @Override
            public void onHomePressed() {
                CleanPreferences.setPermissionRequested(NtGuideAnimActivity.this, false);
                CleanServiceUtil.stop();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeTabReceiver, filter);
    }

    private void startCleanService() {
        try {
            // Exceptions are swallowed so that a failed start does not crash the click handler
            // after settings has opened.
            CleanServiceUtil.start();
        } catch (Exception e) {
            // 忽略启动失败
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sequence after an enable click: the flag is true and the service is running; on return
        // this clears the flag and stops the service, then onResume routes.
        if (CleanPreferences.isPermissionRequested(this)) {
            CleanPreferences.setPermissionRequested(this, false);
            CleanServiceUtil.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume after onCreate, so this runs only after a settings screen was
        // opened.
        if (settingsOpened) {
            NotifyTracker.getInstance(this).track(-1);
            if (AppUtils.isNotificationListenerEnabled(this.getApplicationContext())) {
                NotificationListFragment.startFromSource(this, fromSource);
            } else {
                // Example: fromSource 11 with access still off posts NotifyEvent(1004001, 11) and
                // opens no list.
                if (isFromNotificationFlow()) {
                    NotifyEvent ne1 = new NotifyEvent(1004001, fromSource);
                    EventBusHolder.getBus().post(ne1);
                } else {
                    NotificationListFragment.startFromSource(this, fromSource);
                }
            }
            // Every return from settings ends the guide, whichever branch ran.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CleanServiceUtil.stop();
        stopService(serviceIntent);
        // This is paired with the registration in onCreate; unregisterReceiver throws if the
        // receiver was never registered.
        unregisterReceiver(homeTabReceiver);
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Delivered on the main thread so finish is called there; only type 1004002 closes this
     * screen, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishSelf(NotifyEvent event) {
        switch (event.getType()) {
            case 1004002:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the same event that onResume posts when access is still off; the toolbar up arrow
        // also exits through here.
        NotifyEvent ne1 = new NotifyEvent(1004001, fromSource);
        EventBusHolder.getBus().post(ne1);
        // Only when launched with a "from_splash" extra is MainActivity started before this screen
        // finishes.
        if (getIntent() != null && getIntent().hasExtra("from_splash")) {
            Intent intent = new Intent(NtGuideAnimActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static void start(Context context, int from) {
        // When the guide is skipped this activity never starts and the list opens directly.
        if (CleanPreferences.shouldSkipGuide(context)) {
            NotificationListFragment.startFromSource(context, from);
        } else {
            Intent intent = new Intent(context, NtGuideAnimActivity.class);
            // NEW_TASK is needed because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转通知使用权设置界面并启动服务
     * 成功打开设置界面返回true, 否则返回false
     */
    private boolean openNotificationSettings() {
        try {
            // The system settings action is tried first; if nothing resolves it,
            // ActivityNotFoundException moves to the explicit component below.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
            NotifyTracker.getInstance(this).track(1);
            settingsOpened = true;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Fallback: open the Settings app's notification-access screen by explicit
                // component, with a fragment extra.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                startActivity(intent);
                NotifyTracker.getInstance(this).track(1);
                settingsOpened = true;
            } catch (Exception e1) {}
        }
        if (settingsOpened) {
            try {
                startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
