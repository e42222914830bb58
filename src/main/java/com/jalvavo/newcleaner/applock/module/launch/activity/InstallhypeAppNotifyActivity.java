/*
 * Shows a full-screen prompt offering to lock the package named in the EXTRA_PKG_NAME intent
 * extra. setupToolbar fills the icon and app name from PackageManager; when the lookup throws, it
 * falls back to the raw package name and schedules retryRunnable. Tapping the lock text stores the
 * default lock type, adds the package to the lock list and opens LaunchActivity with the same
 * extra. The check row flips a stored notify setting, and onDestroy consults the checkbox before
 * closing.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.common.analytics.Analytics;
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.utils.AppInstallNotifyUtils;
import com.jalvavo.newcleaner.applock.utils.launcher.ActivityLauncher;

/**
 * 敏感应用安装后的加锁提示弹窗
 */
public class InstallhypeAppNotifyActivity extends BaseApplockActivity implements View.OnClickListener {

    public static final String EXTRA_PKG_NAME = "activity_hype_pkg_name";
    public static final String EXTRA_PKG_NAME_FOR_SKIP = "activity_hype_pkg_name_for_skip";
    private int lockType;

    private int retryCount=0;
    private Handler handler = new Handler();
    private String pkgName;

    private TextView contentText;
    private TextView lockText;
    private ImageView closeButton;
    private ImageView titleIcon;
    private CheckBox checkBox;
    private LinearLayout checkLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView; the window is full screen and stays
        // open on outside touches.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFinishOnTouchOutside(false);
        setTitle("");
        setContentView(R.layout.activity_installhype_app_notify);
        setupViews();
        setupToolbar();
    }

    private void setupViews() {
        titleIcon = (ImageView) findViewById(R.id.activity_instal_hype_title_ico_iv);
        closeButton = (ImageView) findViewById(R.id.activity_instal_hype_close_iv);
        contentText = (TextView) findViewById(R.id.activity_instal_hype_bottom_content_tv);
        lockText = (TextView) findViewById(R.id.activity_instal_hype_bottom_lock_tv);
        checkBox = (CheckBox) findViewById(R.id.activity_instal_hype_bottom_check_cb);
        checkLayout = (LinearLayout) findViewById(R.id.activity_instal_hype_bottom_check_ll);
        closeButton.setOnClickListener(this);
        lockText.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
    }


    private void setupToolbar() {
        pkgName = getIntent().getStringExtra(EXTRA_PKG_NAME);
        if (!TextUtils.isEmpty(pkgName)) {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                titleIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                String appName = packageManager.getApplicationLabel(applicationInfo).toString();
                // The name is wrapped in double quotes before it fills the string resource's
                // placeholder.
                contentText.setText(getResources().getString(R.string.hype_install_dialog_content, "\"" + appName + "\""));
            } catch (Exception e) {
                contentText.setText(getResources().getString(R.string.hype_install_dialog_content, "\"" + pkgName + "\""));
                Log.e("hype_notify", "initData: " + e.getMessage().toString()+">mPkgName = "+pkgName );
                //最多重试一次
                if (retryCount < 1) {
                    // The lookup is retried after 200 ms through retryRunnable while retryCount is
                    // below 1; onDestroy removes any pending retry.
                    handler.postDelayed(retryRunnable, 200);
                }
            }
        }
        boolean isChecked = AppLockSettings.getInstance(getApplicationContext()).isNotifyChecked();
        checkBox.setChecked(isChecked);
        lockType = 1;
        // Lock type is 2 when a password already exists, otherwise 1; it is saved when the user
        // taps lock and sent with the click event.
        lockType = PasswordManager.getInstance(getApplicationContext()).havePwd() ? 2 : 1;
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            setupToolbar();
            retryCount++;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_instal_hype_close_iv) {
            finish();
        } else if (v.getId() == R.id.activity_instal_hype_bottom_lock_tv) {
            AppLockSettings.getInstance(this).setDefaultLockType(lockType);
            AppInstallNotifyUtils.addAppToLock(getApplicationContext(), pkgName);

            ActivityLauncher.lockActivity(this);
            ActivityLauncher.unlockActivity(this);
            Analytics.track(this,
                    AnalyticsSource.SENSITIVE_DIALOG);

            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra(EXTRA_PKG_NAME, pkgName);
            startActivity(intent);
            ActivityLauncher.unlockActivity(this);
            UltraAnalytics.newEvent("sensitive_install_dialog_click").addParam("status", "yes").addParam("from", lockType + "").send();
            finish();
        } else if (v.getId() == R.id.activity_instal_hype_bottom_check_ll) {
            // The new state comes from the stored setting rather than from the checkbox, and is
            // written to both.
            boolean isChecked = AppLockSettings.getInstance(getApplicationContext()).isNotifyChecked();
            checkBox.setChecked(!isChecked);
            AppLockSettings.getInstance(getApplicationContext()).setNotifyChecked(!isChecked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending retry is removed before the handler is dropped, since removeCallbacks needs
        // it; a checked box then triggers ActivityLauncher.lockActivity.
        handler.removeCallbacks(retryRunnable);
        handler = null;
        if (checkBox.isChecked()) {
            ActivityLauncher.lockActivity(this);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
