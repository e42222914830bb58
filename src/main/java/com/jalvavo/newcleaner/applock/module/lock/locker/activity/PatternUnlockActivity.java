/*
 * Shows the pattern lock screen and checks each finished pattern against PasswordManager, calling
 * onUnlockSucceeded on a match. applyUnlockState runs once from onCreate and picks one of three
 * layouts: manage-space, send mode (app icon and name with wifi or bluetooth artwork chosen by
 * unlockType), or the default layout with a tip text. Every branch adds a FingerprintTipView at
 * the bottom of rootView. updateSettingIcon swaps between that tip and the pattern view. Tapping
 * the tip, or a fingerprint error that allows the default password, fades the pattern back in
 * through registerScreenReceiver and unregisterScreenReceiver. A wrong pattern is shown in the
 * Wrong mode and cleared after 600 ms unless a new gesture starts first.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.lock.locker.UnlockMethod;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;
import com.jalvavo.newcleaner.applock.module.view.BackView;
import com.jalvavo.newcleaner.applock.module.view.BackViewDefaultRightWrapper;
import com.jalvavo.newcleaner.applock.module.view.FingerprintTipView;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PatternUnlockActivity extends UnlockActivity implements LockPatternView.OnPatternListener {

    private LockPatternView lockPatternView;
    private BackViewDefaultRightWrapper rightWrapper;
    private FingerprintTipView fingerprintTip;
    private ImageView appIconView;
    private TextView appNameView;
    /**
     * Assigned only in the default layout branch and stays null in the other two, so
     * setTipVisibility checks for null before using it.
     */
    private View tipText;
    /**
     * In send mode this and titleTextView are filled by startFingerprintListening; otherwise
     * onStart fetches them from backView when it needs them.
     */
    private ImageView backIconView;
    private TextView titleTextView;
    private BackView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock_layout);

        // Must follow setContentView, because it looks up views and inflates stubs that belong to
        // that layout.
        applyUnlockState();

        getBackView().setTitleBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Inflates exactly one ViewStub per branch. In every branch the fingerprint tip is aligned to
     * the parent bottom, with a bottom margin equal to the popup height dimension.
     */
    private void applyUnlockState() {
        lockPatternView = (LockPatternView) findViewById(R.id.window_pattern_lock_default);
        backView = (BackView) findViewById(R.id.back_view);
        lockPatternView.setOnPatternListener(this);
        if (getBackView() != null) {
        getBackView().setTitleBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });}
        fingerprintTip = new FingerprintTipView(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isFromManageSpace()) {
            // Manage-space mode uses its own stub and sets tip type 0; the other two branches
            // share stub_unlock and set tip type 1.
            ViewStub stub = (ViewStub) findViewById(R.id.stub_clear_unlock);
            stub.inflate();
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fingerprintTip.setTipType(0);
        } else if(checkSendMode()) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_unlock);
            stub.inflate();
            appIconView = (ImageView) findViewById(R.id.iv_appIcon);
            appNameView = (TextView) findViewById(R.id.tv_appName);
            appIconView.setVisibility(View.VISIBLE);
            appNameView.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_text).setVisibility(View.GONE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fingerprintTip.setTipType(1);
            // appIconView and appNameView are assigned above because stopFingerprintListening
            // writes to them. startFingerprintListening restyles the back icon, and
            // stopFingerprintListening applies the wifi or bluetooth artwork.
            startFingerprintListening();
            stopFingerprintListening();
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_unlock);
            stub.inflate();
            findViewById(R.id.iv_appIcon).setVisibility(View.GONE);
            tipText = findViewById(R.id.tip_text);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fingerprintTip.setTipType(1);
        }
        rl.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.window_setting_popup_height);
        fingerprintTip.setLayoutParams(rl);
        // Tapping the tip text leaves the fingerprint prompt and brings the pattern back through
        // setupViews.
        fingerprintTip.getTipTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupViews();
            }
        });
        rootView.addView(fingerprintTip);

        // Runs after lockPatternView is found, because it applies the stored stealth setting to
        // that view.
        isFingerprintAvailable();
    }

    /**
     * Clears the back click listener and turns the back icon into a 26dp image slot, placed 20.5dp
     * from the left and top. The title is shifted 8dp and given a shadow. onStart later puts the
     * app_title_normal drawable into this slot.
     */
    private void startFingerprintListening() {
        backView.setBackIconVisible(View.VISIBLE);
        backView.setTitleBackClickedListener(null);
        backIconView = backView.getBackIconView();
        // Resource id 0 empties the image until onStart sets the title drawable.
        backIconView.setImageResource(0);
        backIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backIconView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams)backIconView.getLayoutParams();
        layoutParams.width = AppLockInitializer.dpToPx(this,26);
        layoutParams.height = AppLockInitializer.dpToPx(this,26);
        layoutParams.leftMargin = AppLockInitializer.dpToPx(20.5f);
        layoutParams.topMargin = AppLockInitializer.dpToPx(20.5f);
        backIconView.setLayoutParams(layoutParams);

        titleTextView = backView.getTitleTextView();
        RelativeLayout.LayoutParams tv_params = (RelativeLayout.LayoutParams)titleTextView.getLayoutParams();
        tv_params.leftMargin = AppLockInitializer.dpToPx(this,8);
        titleTextView.setLayoutParams(tv_params);
        titleTextView.setShadowLayer(3f, 2f, 2f, Color.parseColor("#47000000"));
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-applies the wifi or bluetooth artwork for the current unlockType; when unlockType is
        // 0 the views are left as they are.
        if (unlockType != 0) {
            //check wifi/bluetooth icon
            stopFingerprintListening();
        }
    }

    private void stopFingerprintListening() {
        // unlockType 1 shows the wifi icon and title, 2 shows the bluetooth ones, and any other
        // value leaves the views unchanged.
        if (unlockType == 1) {
            appIconView.setImageResource(R.drawable.unlock_wifi_icon);
            appNameView.setText(R.string.applock_wifi_title);
        }
        if (unlockType == 2) {
            appIconView.setImageResource(R.drawable.unlock_bluetooth_icon);
            appNameView.setText(R.string.applock_bluetooth_title);
        }
    }

    /**
     * Wires the right-hand toggle to the stealth mode. The stored setting is the view's stealth
     * state.
     */
    private void isFingerprintAvailable() {
        rightWrapper = (BackViewDefaultRightWrapper) findViewById(R.id.right_wrapper);
        rightWrapper.getSecondItemTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle starts from the view's current state, so the view and the stored
                // setting change together. Example: if the view is in stealth (true), both become
                // false and the event reports "off".
                boolean isMakeInvisible = lockPatternView.isInStealthMode();
                lockPatternView.setInStealthMode(!isMakeInvisible);
                AppLockSettings.getInstance(getApplicationContext()).setStealthMode(!isMakeInvisible);
                UltraAnalytics.newEvent("unlock_invisible_pattern")
                        .addParam("status", isMakeInvisible? "off":"on").report();
            }
        });
        // The stored setting is applied only here, once, during view setup.
        boolean isMakeInvisible = AppLockSettings.getInstance(getApplicationContext()).isStealthMode();
        rightWrapper.getSecondItemTextView().setText(getApplicationContext().getResources().getString(R.string.make_pattern_invisible));
        lockPatternView.setInStealthMode(isMakeInvisible);
    }

    /**
     * Posted after a wrong pattern. The null check lets it run safely even if it fires before the
     * view is assigned.
     */
    private Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (lockPatternView != null) {
                lockPatternView.resetPattern();
            }
        }
    };

    @Override
    public void onPatternStart() {
        // Cancels a pending reset, so a new attempt begun within 600 ms of a wrong one is not
        // wiped in the middle of drawing.
        lockPatternView.removeCallbacks(resetPatternRunnable);
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        String patternStr = LockPatternView.patternToString(pattern);
        if (PasswordManager.getInstance(getBaseContext()).checkPatternPwd(patternStr)) {
            // Only a fromSource of "ManageSpaceActivity" posts a LockEvent with code 5, and it is
            // posted before onUnlockSucceeded.
            if (!TextUtils.isEmpty(fromSource) && fromSource.equals("ManageSpaceActivity")) {
                EventBus.getDefault().post(new LockEvent(5));
            }
            onUnlockSucceeded(UnlockMethod.Pattern);
        } else {
            // The wrong pattern stays on screen in the Wrong mode for 600 ms, then
            // resetPatternRunnable clears it.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.postDelayed(resetPatternRunnable, 600);
        }
    }

    @Override
    public void exitWithAnimation(UnlockMethod method) {
        super.exitWithAnimation(method);

        // A fingerprint unlock animates out the tip; any other method animates out the pattern
        // view.
        if (method == UnlockMethod.FingerPrint) {
            fingerprintTip.hideWithAnimation(null);
        } else {
            lockPatternView.hideWithAnimation((Animation.AnimationListener) null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sets the title bar with the same branch order as applyUnlockState: manage-space hides
        // the back icon, send mode shows the title drawable, and the default shows the back icon.
        if (isFromManageSpace()) {
            getBackView().getTitleTextView().setText(R.string.security_app_name);
            getBackView().setBackIconVisible(View.GONE);
        } else if(checkSendMode()) {
            // These fallbacks cover the case where startFingerprintListening has not assigned the
            // views.
            if(backIconView == null) {
                backIconView = backView.getBackIconView();
            }
            if(titleTextView == null) {
                titleTextView = backView.getTitleTextView();
            }
            titleTextView.setText(getResources().getText(R.string.security_app_name));
            backIconView.setImageResource(R.drawable.app_title_normal);
        } else {
            getBackView().getTitleTextView().setText(R.string.lock_app_name);
            getBackView().setBackIconVisible(View.VISIBLE);
        }
    }

    @Override
    protected void updateSettingIcon(boolean isAvailable) {
        super.updateSettingIcon(isAvailable);
        // true shows and resets the fingerprint tip and hides the pattern and tip text. INVISIBLE
        // keeps the pattern's space in the layout. false reverses this and animates the pattern
        // in.
        if (isAvailable) {
            fingerprintTip.setVisibility(View.VISIBLE);
            fingerprintTip.reset();
            lockPatternView.setVisibility(View.INVISIBLE);
            setTipVisibility(View.GONE);
        } else {
            fingerprintTip.setVisibility(View.INVISIBLE);
            lockPatternView.setVisibility(View.VISIBLE);
            setTipVisibility(View.VISIBLE);
            lockPatternView.showWithAnimation((Animator.AnimatorListener) null);
        }
    }

    private void setTipVisibility(int visibility) {
        if (tipText != null) {
            tipText.setVisibility(visibility);
        }
    }

    @Override
    protected void onFingerprintError(CharSequence errString, int errCode, boolean isShowDefaultPassword) {
        super.onFingerprintError(errString, errCode, isShowDefaultPassword);
        // When the default password is allowed, it switches to pattern entry; otherwise it keeps
        // the fingerprint tip and shows its message.
        if (isShowDefaultPassword) {
            fingerprintTip.clearAnimation();
            registerScreenReceiver();
        } else {
            fingerprintTip.showTip(true);
        }
    }

    /**
     * Reached from a tap on the tip text. It takes the same path as a fingerprint error that
     * allows the default password.
     */
    protected void setupViews() {
        fingerprintTip.clearAnimation();
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        // Hides the tip and shows the tip text before starting the fade, so the pattern area is
        // the only input left.
        fingerprintTip.clearAnimation();
        fingerprintTip.setVisibility(View.INVISIBLE);
        setTipVisibility(View.VISIBLE);
        unregisterScreenReceiver();
    }

    private void unregisterScreenReceiver() {
        // Over 400 ms the fraction runs from 0 to 1. translationY goes from 10dp to 0, and alpha
        // equals the fraction. Example: with 10dp = 30px, at fraction 0.5 the view sits 15px low
        // at half opacity.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        final int offset = AppLockInitializer.dpToPx(10);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                lockPatternView.setTranslationY(offset - (offset * fraction));
                lockPatternView.setAlpha(fraction);
                // The frame at fraction 0 makes the view visible, in case updateSettingIcon left
                // it INVISIBLE.
                if (fraction == 0) {
                    lockPatternView.setVisibility(View.VISIBLE);
                }
            }
        });
        va.setDuration(400);
        va.start();
    }

}
