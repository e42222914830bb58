/*
 * Shows the PIN keypad lock screen. NumberKeyboard feeds digits to NumberPasswordProcessor, whose
 * listener calls onUnlockSucceeded when it reports a correct entry, first posting a LockEvent with
 * code 5 in manage-space mode. setupViews runs once from onCreate and picks the same three layouts
 * as the pattern screen: manage-space, send mode with wifi or bluetooth artwork, or the default
 * with a tip text. It also sizes the keypad and adds a FingerprintTipView at the bottom. The
 * random-keyboard toggle saves its choice, and onStart reapplies it each time. updateSettingIcon
 * and setSettingIconVisible2 swap the keypad with the fingerprint tip. A tip tap or a fingerprint
 * error that allows the default password fades the keypad back in.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.lock.locker.UnlockMethod;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.PswHandledListener;
import com.jalvavo.newcleaner.applock.module.view.BackView;
import com.jalvavo.newcleaner.applock.module.view.BackViewDefaultRightWrapper;
import com.jalvavo.newcleaner.applock.module.view.FingerprintTipView;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;

import de.greenrobot.event.EventBus;

public class PinUnlockActivity extends UnlockActivity {
    private NumberPasswordProcessor passwordProcessor;
    private NumberKeyboard numberKeyboard;
    private FingerprintTipView fingerprintTip;
    private BackViewDefaultRightWrapper rightWrapper;
    private ImageView appIconView;
    private TextView appNameView;
    private View tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait unless the allow_rotation resource is true.
        if (!getResources().getBoolean(R.bool.allow_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_pin_lock_layout);

        setupViews();
    }

    /**
     * In send mode, applyUnlockState fills backIconView and titleTextView; otherwise onStart
     * fetches them from backView when needed.
     */
    private BackView backView;
    private ImageView backIconView;
   private TextView titleTextView;

    private void setupViews() {
        backView = (BackView) findViewById(R.id.back_view);

        fingerprintTip = new FingerprintTipView(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isFromManageSpace()) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_clear_unlock);
            stub.inflate();
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fingerprintTip.setTipType(0);
        } else if(checkSendMode()) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_unlock);
            stub.inflate();
            appIconView = (ImageView) findViewById(R.id.iv_appIcon);
            appIconView.setVisibility(View.VISIBLE);
            appNameView = (TextView) findViewById(R.id.tv_appName);
            findViewById(R.id.tip_text).setVisibility(View.GONE);
            appNameView.setVisibility(View.VISIBLE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fingerprintTip.setTipType(1);
            // appIconView and appNameView are assigned above, because startFingerprintListening
            // writes the wifi or bluetooth artwork into them.
            applyUnlockState();
            startFingerprintListening();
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
        rootView.addView(fingerprintTip);

        numberKeyboard = (NumberKeyboard) findViewById(R.id.number_keyboard);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) numberKeyboard.getLayoutParams();
        // The keypad takes 9/10 of the screen width and 23/50 of the screen height. Example: on a
        // 1080x1920 screen it is 972 by 883 px (883.2 truncated).
        layoutParams.width = (int) (AppLockInitializer.screenWidth * 9 / 10.0f);
        layoutParams.height = (int) (AppLockInitializer.screenHeight * 23 / 50.0f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        numberKeyboard.setLayoutParams(layoutParams);
        passwordProcessor = (NumberPasswordProcessor) findViewById(R.id.number_keyboard_processor);
        passwordProcessor.setOnPswHandledListener(new PswHandledListener() {
            @Override
            public void onPswHandled(boolean isCorrect) {
                // An incorrect entry does nothing here; only a correct one unlocks.
                if (isCorrect) {
                    if (isFromManageSpace()) {
                        EventBus.getDefault().post(new LockEvent(5));
                    }
                    onUnlockSucceeded(UnlockMethod.Pin);
                }
            }
        });
        // Links the keypad to the processor after the listener is set, so the first entry is
        // already handled.
        numberKeyboard.setPasswordProcessor(passwordProcessor);

        getBackView().setTitleBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        isFingerprintAvailable();
        // Tapping the tip text leaves the fingerprint prompt and shows the keypad through
        // setupViews2.
        fingerprintTip.getTipTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupViews2();
            }
        });
    }

    /**
     * Clears the back click listener and turns the back icon into an empty 26dp image slot, placed
     * 20.5dp from the left and top. The title is shifted 8dp and given a shadow. onStart fills the
     * slot with app_title_normal.
     */
    private void applyUnlockState() {
        backView.setBackIconVisible(View.VISIBLE);
        backView.setTitleBackClickedListener(null);
        backIconView = backView.getBackIconView();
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
            startFingerprintListening();
        }
    }


    private void startFingerprintListening() {
        // unlockType 1 shows the wifi icon and title, 2 shows the bluetooth ones, and any other
        // value changes nothing.
        if (unlockType == 1) {
            appIconView.setImageResource(R.drawable.unlock_wifi_icon);
            appNameView.setText(R.string.applock_wifi_title);
        }
        if (unlockType == 2) {
            appIconView.setImageResource(R.drawable.unlock_bluetooth_icon);
            appNameView.setText(R.string.applock_bluetooth_title);
        }
    }

    @Override
    public void exitWithAnimation(UnlockMethod method) {
        super.exitWithAnimation(method);

        // A fingerprint unlock animates out the tip; any other method animates out the keypad.
        if (method == UnlockMethod.FingerPrint) {
            fingerprintTip.hideWithAnimation(null);
        } else {
            numberKeyboard.hideWithAnimation((Animation.AnimationListener) null);
        }
    }

    private void setTipVisibility(int visibility) {
        if (tipText != null) {
            tipText.setVisibility(visibility);
        }
    }

    /**
     * Sets up only the label and click handler for the random-keyboard toggle. The stored value is
     * applied to the keypad in onStart.
     */
    private void isFingerprintAvailable() {
        rightWrapper = (BackViewDefaultRightWrapper) findViewById(R.id.right_wrapper);
        rightWrapper.getSecondItemTextView().setText(getResources().getString(R.string.Random_keyboard));
        rightWrapper.getSecondItemTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle starts from the keypad's current mode. Example: if the mode is false,
                // the keypad and the stored setting both become true, and the event reports "on".
                boolean isRandomKey = numberKeyboard.getDisorganizeMode();
                numberKeyboard.setDisorganizeMode(!isRandomKey);
                AppLockSettings.getInstance(getApplicationContext()).setRandomKeyboard(!isRandomKey);
                UltraAnalytics.newEvent("unlock_random_keyboard")
                        .addParam("status", isRandomKey? "off":"on").report();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the title bar with the same branch order as setupViews.
        if (isFromManageSpace()) {
            getBackView().getTitleTextView().setText(R.string.security_app_name);
            getBackView().setBackIconVisible(View.GONE);
        } else if(checkSendMode()) {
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
        // Runs on every onStart, so the keypad picks up the stored random mode each time the
        // screen comes to the front.
        boolean isRandomKeyboard = AppLockSettings.getInstance(getApplicationContext()).isRandomKeyboard();
        numberKeyboard.setDisorganizeMode(isRandomKeyboard);
    }

    @Override
    protected void updateSettingIcon(boolean isAvailable) {
        super.updateSettingIcon(isAvailable);
        // Visibility is set before the refresh calls, so the keypad and processor are reset while
        // hidden.
        setSettingIconVisible2(isAvailable);
        if (isAvailable) {
            fingerprintTip.reset();
            numberKeyboard.refresh();
            passwordProcessor.refresh();
        } else {
           // The keypad is already visible after setSettingIconVisible2; this only plays its entry
           // animation.
           numberKeyboard.showWithAnimation((Animator.AnimatorListener) null);
        }
    }

    @Override
    protected void onFingerprintError(CharSequence errString, int errCode, boolean isShowDefaultPassword) {
        super.onFingerprintError(errString, errCode, isShowDefaultPassword);
        // When the default password is allowed, it switches to keypad entry; otherwise it shows
        // the tip's message.
        if (isShowDefaultPassword) {
            fingerprintTip.clearAnimation();
            registerScreenReceiver();
        } else {
            fingerprintTip.showTip(true);
        }
        // Runs after either branch, so any partial PIN and the keypad state are cleared after
        // every fingerprint error.
        passwordProcessor.refresh();
        numberKeyboard.refresh();
    }

    private void setSettingIconVisible2(boolean isAvailable) {
        // true hides the keypad, processor and tip text and shows the fingerprint tip; false does
        // the opposite. INVISIBLE keeps their layout space.
        numberKeyboard.setVisibility(isAvailable ? View.INVISIBLE : View.VISIBLE);
        passwordProcessor.setVisibility(isAvailable ? View.INVISIBLE : View.VISIBLE);
        fingerprintTip.setVisibility(isAvailable ? View.VISIBLE : View.INVISIBLE);
        setTipVisibility(isAvailable ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Reached from a tap on the tip text. It takes the same path as a fingerprint error that
     * allows the default password.
     */
    private void setupViews2() {
        fingerprintTip.clearAnimation();
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        fingerprintTip.clearAnimation();
        fingerprintTip.setVisibility(View.INVISIBLE);
        // Shows the processor and tip text right away; the keypad is made visible by the fade at
        // its first frame.
        passwordProcessor.setVisibility(View.VISIBLE);
        setTipVisibility(View.VISIBLE);
        unregisterScreenReceiver();
    }

    private void unregisterScreenReceiver() {
        // Over 400 ms the fraction goes from 0 to 1. The keypad rises from 10dp below its place to
        // 0 and its alpha follows the fraction. The frame at fraction 0 makes it visible.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        final int offset = AppLockInitializer.dpToPx(10);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                numberKeyboard.setTranslationY(offset - (offset * fraction));
                numberKeyboard.setAlpha(fraction);
                if (fraction == 0) {
                    numberKeyboard.setVisibility(View.VISIBLE);
                }
            }
        });
        va.setDuration(400);
        va.start();
    }
}
