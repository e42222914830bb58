/*
 * Locks the Wi-Fi or Bluetooth radio behind a fingerprint unlock and restores the radio once the
 * unlock succeeds. setupViews reads the "pkgname" extra, switches the matching radio off at once
 * and records which radio it was in unlockType. Fingerprint listening starts when the window
 * attaches and stops when it detaches. A screen broadcast receiver also stops listening on screen
 * off and restarts it on screen on. A successful fingerprint runs applyUnlockState and then the
 * exit animation, which finishes the activity. The activity is registered on EventBus from
 * onCreate to onDestroy so that finishSplash can close it.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.AppLockHelper;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintCallback;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintChecker;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintHelper;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintHelperFactory;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.fingerprint.PermissionChecker;
import com.jalvavo.newcleaner.applock.module.launch.activity.PermissionRequestActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.UnlockMethod;
import com.jalvavo.newcleaner.applock.module.view.BackView;
import com.jalvavo.newcleaner.applock.module.view.BackViewDefaultRightWrapper;
import com.jalvavo.newcleaner.applock.utils.AnimationUtil;
import com.jalvavo.newcleaner.applock.utils.ClickGuard;
import com.jalvavo.newcleaner.applock.utils.RadioToggleUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Base unlock activity for the WiFi and Bluetooth unlock cases, with fingerprint unlock.
 */
public class UnlockActivity extends BaseApplockActivity {

    /**
     * Value stored in unlockType for the Wi-Fi case; 0 means neither radio, so a successful unlock
     * changes no radio.
     */
    protected static final int WIFI_TYPE = 1;

    protected static final int BLUETOOTH_TYPE = 2;

    /**
     * Set only by setupViews and read by applyUnlockState, so it decides which radio is switched
     * back on after an unlock.
     */
    protected int unlockType = 0;

    protected ViewGroup rootView;

    /**
     * Read from the "pkgname" extra and compared only with the two radio markers in setupViews, so
     * it need not hold a real package name.
     */
    protected String pkgName;

    protected String appName;

    /**
     * Read from the "from" extra and compared against "ManageSpaceActivity", "wifi_send" and
     * "blue_tooth_send"; isFromManageSpace overwrites it from the current intent every time it
     * runs.
     */
    protected String fromSource;

    private static final String DO_APPEAR_ANIMATION_KEY = "do_appear_animation";

    /**
     * Created only in setupToolbar and only when fingerprint is available; start and stop repeat
     * the same availability check before they use it.
     */
    protected FingerprintHelper fingerprintHelper;

    /**
     * Created lazily on registration and set back to null on unregistration, so calling
     * unregisterScreenReceiver twice does nothing the second time.
     */
    private ScreenStateReceiver screenReceiver;

    /**
     * Set to true only by checkSendMode and never cleared here; bluetoothSend below follows the
     * same rule.
     */
    protected boolean wifiSend;

    protected boolean bluetoothSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the fields stay null, unlockType stays 0, and a later unlock changes no
        // radio.
        if (getIntent() != null && getIntent().getExtras() != null) {
            pkgName = getIntent().getExtras().getString("pkgname");
            appName = getIntent().getExtras().getString("appName");
            fromSource = getIntent().getExtras().getString("from");
            // Runs after the fields are read because it switches on pkgName.
            setupViews();
        }

        // Registration lets finishSplash receive LockEvent posts; onDestroy must unregister it to
        // match.
        EventBus.getDefault().register(this);

        registerScreenReceiver();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up here so any layout passed to setContentView exposes root_view;
        // exitWithAnimation animates this view and needs it to exist.
        rootView = (ViewGroup) findViewById(R.id.root_view);
        getIntent().getBooleanExtra(DO_APPEAR_ANIMATION_KEY, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reused instances re-read the extras from the new intent, but setIntent is not called, so
        // getIntent() still returns the launching intent; isFromManageSpace later copies that
        // intent's "from" back into fromSource.
        if (intent != null && intent.getExtras() != null) {
            pkgName = intent.getExtras().getString("pkgname");
            appName = intent.getExtras().getString("appName");
            fromSource = intent.getExtras().getString("from");
            setupViews();
        }
    }

    /**
     * A null pkgName leaves unlockType unchanged. For example, "wifi_turing_on" gives unlockType
     * 1, turns Wi-Fi off and logs "unlock_wifi", so the radio stays off until the unlock succeeds.
     */
    private void setupViews() {
        if (pkgName != null) {
            switch (pkgName) {
                case "wifi_turing_on":
                    unlockType = WIFI_TYPE;
                    RadioToggleUtil.setWifiEnabled(this, false);
                    UltraAnalytics.logEvent("unlock_wifi");
                    break;
                case "blue_tooth_turing_on":
                    unlockType = BLUETOOTH_TYPE;
                    RadioToggleUtil.setBluetoothEnabled(false);
                    UltraAnalytics.logEvent("unlock_bluetooth");
                    break;
                default:
                    // Any other marker resets the type, so an unlock that follows restores no
                    // radio.
                    unlockType = 0;
                    break;
            }
        }
    }


    /**
     * Reverses setupViews after an unlock. Type 1 stores the Wi-Fi state as true in
     * LockPreferences and turns Wi-Fi back on, type 2 does the same for Bluetooth, and 0 does
     * nothing.
     */
    private void applyUnlockState() {
        switch (unlockType) {
            case WIFI_TYPE:
                unlockType = WIFI_TYPE;
                LockPreferences.getInstance(this).setWifiState(true);
                RadioToggleUtil.setWifiEnabled(this, true);
                break;
            case BLUETOOTH_TYPE:
                unlockType = BLUETOOTH_TYPE;
                LockPreferences.getInstance(this).setBlueToothState(true);
                RadioToggleUtil.setBluetoothEnabled(true);
                break;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // When opened from ManageSpaceActivity, the lock screen closes as soon as it leaves the
        // foreground, so it never stays behind.
        if (isFromManageSpace()) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when fingerprint is available and startVerify was called.
     */
    private boolean startFingerprintListening() {
        if (isFingerprintAvailable()) {
            fingerprintHelper.startVerify(this);
            return true;
        }
        return false;
    }

    private boolean stopFingerprintListening() {
        if (isFingerprintAvailable()) {
            fingerprintHelper.stopVerify();
            return true;
        }
        return false;
    }

    private boolean isFingerprintAvailable() {
        return FingerprintChecker.isAvailable(this);
    }

    /**
     * Called from onAttachedToWindow just before startFingerprintListening, so the helper exists
     * before startVerify runs; each attach builds a new helper and a new callback.
     */
    protected void setupToolbar() {
        if (isFingerprintAvailable()) {
            fingerprintHelper = FingerprintHelperFactory.create(getApplicationContext(), new FingerprintCallback() {

                // Belongs to one callback instance, so the once-only rule starts over whenever
                // setupToolbar builds a new helper.
                private boolean errorReported;

                @Override
                public void onSucceeded() {
                    onFingerprintSucceeded();
                }

                @Override
                public void onError(CharSequence errorMsg, int errorCode) {
                    // codes -100 and 0 are reported only once
                    if (errorCode == -100 || errorCode == 0) {
                        if (!errorReported) {
                            // send is true only for the first -100 or 0 error, and that is the
                            // call that shows the setting icon again.
                            onFingerprintError(errorMsg, errorCode, true);
                            errorReported = true;
                        }
                    } else {
                        onFingerprintError(errorMsg, errorCode, false);
                    }
                }
            });

            // Passing true hides the setting icon while fingerprint unlock is offered.
            updateSettingIcon(true);
        } else {
            updateSettingIcon(false);
        }
    }

    /**
     * Update Setting Icon if Fingerprint is available.
     */
    protected void updateSettingIcon(boolean disableFingerPrint){
        setSettingIconVisible2(disableFingerPrint);
    }

    /**
     * true sets the icon GONE and false sets it VISIBLE. It acts only if a back view exists and
     * the first child of its title right wrapper is a BackViewDefaultRightWrapper.
     */
    private void setSettingIconVisible2(boolean setVisible) {
        BackView backView = getBackView();
        if (backView != null) {
            LinearLayout rightWarpper = backView.getTitleRightWrapper();
            if (rightWarpper.getChildCount() > 0 && rightWarpper.getChildAt(0) instanceof BackViewDefaultRightWrapper) {
                BackViewDefaultRightWrapper defaultRightWrapper = (BackViewDefaultRightWrapper) rightWarpper.getChildAt(0);
                defaultRightWrapper.setSettingIconVisible(setVisible ? View.GONE : View.VISIBLE);
            }
        }
    }


    protected void onFingerprintSucceeded() {
        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("ManageSpaceActivity")) {
            // Posts LockEvent(5) before the unlock runs, and only when the screen was opened from
            // ManageSpaceActivity.
            de.greenrobot.event.EventBus.getDefault().post(new LockEvent(5));
        }
        onUnlockSucceeded(UnlockMethod.FingerPrint);
    }

    /**
     * Every error blocks clicks through ClickGuard for 200 ms; only a send of true also makes the
     * setting icon visible.
     */
    protected void onFingerprintError(CharSequence errorMsg, int errorCode, boolean send) {
        if (send) {
            setSettingIconVisible2(false);
        }
        ClickGuard.block(200L);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper must be created before listening starts, because startFingerprintListening
        // calls it.
        setupToolbar();
        startFingerprintListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listening ends whenever the window detaches, which balances the start in
        // onAttachedToWindow.
        stopFingerprintListening();
    }

    /**
     * Has a side effect: it refreshes fromSource from getIntent() before comparing it with
     * "ManageSpaceActivity".
     */
    protected boolean isFromManageSpace() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromSource = getIntent().getExtras().getString("from");
        }
        return !TextUtils.isEmpty(fromSource) && fromSource.equals("ManageSpaceActivity");
    }

    /**
     * "wifi_send" sets wifiSend and "blue_tooth_send" sets bluetoothSend, and either returns true;
     * any other source returns false and leaves both flags as they are.
     */
    protected boolean checkSendMode() {

        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("wifi_send")) {
            wifiSend = true;
            return true;
        } else if (!TextUtils.isEmpty(fromSource) && fromSource.equals("blue_tooth_send")) {
            bluetoothSend = true;
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("ManageSpaceActivity")) {
            // Posts LockEvent(4) and then goes back normally, but only when the screen was opened
            // from ManageSpaceActivity.
            EventBus.getDefault().post(new LockEvent(4));
            super.onBackPressed();
        } else {

            // super.onBackPressed is not called on this path, so the screen closes only through
            // the activities that AppLockHelper lists as foreground.
            for (Activity activity : AppLockHelper.getForegroundActivities()) {
                activity.finish();
            }
        }
    }

    /**
     * Runs on the main thread; only a LockEvent of type 2 finishes the activity, and other types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishSplash(LockEvent event) {
        if (event.getType() == 2) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Unless the screen was opened from ManageSpaceActivity, a missing overlay permission or
        // required usage access starts PermissionRequestActivity with key_clearAppLock before the
        // activity finishes.
        if (!isFromManageSpace() && (!PermissionChecker.isOverlayGranted(this)
                || PermissionChecker.isUsageAccessNeeded(this))) {
            Intent intent = new Intent(this, PermissionRequestActivity.class);
            intent.putExtra("key_clearAppLock", true);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Adds the appear flag and starts the activity with no window transition.
     */
    public static void startWithAnimation(Activity activity, Intent intent) {
        intent.putExtra(DO_APPEAR_ANIMATION_KEY, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Finishes only when the animated fraction reaches exactly 1.0, and suppresses the closing
     * transition right after finish.
     */
    public void exitWithAnimation(UnlockMethod unlockMethod) {
        AnimationUtil.animateValue(rootView, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() == 1.0f) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

    }


    protected void onUnlockSucceeded(UnlockMethod unlockMethod) {
        // The radio is restored before the exit animation starts, so it is switched on even if the
        // activity is closed before the animation ends.
        applyUnlockState();
        exitWithAnimation(unlockMethod);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        unregisterScreenReceiver();
    }


    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (screenReceiver == null) screenReceiver = new ScreenStateReceiver();
        // Listens only for screen on and screen off; an existing receiver instance is reused.
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen on restarts listening and screen off stops it; any other action is ignored.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                startFingerprintListening();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopFingerprintListening();
            }

        }
    }
}
