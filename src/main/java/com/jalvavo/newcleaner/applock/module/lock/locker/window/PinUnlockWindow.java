/*
 * Shows a lock screen on which the user types a numeric PIN on an on-screen keyboard to unlock
 * another app. onCreate inflates the layout and runs initWindow, then setupBackView sizes the
 * keyboard, links it to a NumberPasswordProcessor and builds the forgot-password menu. The
 * processor reports through PswHandledListener, and a successful report calls onUnlockSuccess.
 * onResume reapplies the theme, clears typed digits and sets whether the digits are shown. The
 * fingerprint overrides swap the keyboard and the fingerprint tip, fading the keyboard in over 400
 * ms.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.annotation.UnlockWindow;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.annotation.WindowType;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AnimationEndListener;
import com.jalvavo.newcleaner.applock.module.lock.locker.UnlockMethod;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.PswHandledListener;
import com.jalvavo.newcleaner.applock.module.theme.ThemeHelper;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeItemStatus;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;
import com.jalvavo.newcleaner.applock.utils.RadioToggleUtil;

@UnlockWindow(type = WindowType.PinType)
public class PinUnlockWindow extends BaseUnlockWindow {
    private NumberKeyboard numberKeyboard;
    private NumberPasswordProcessor passwordProcessor;
    /**
     * Holds the constructor's context; it is used for preferences, the package manager and
     * starting the recovery screen.
     */
    private Context context2;

    public PinUnlockWindow(Context context, Object Intent, Object data) {
        super(context, Intent, data);
        this.context2 = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_pin_lock_layout);
        initWindow();
        // Runs after initWindow because it looks up views by id in the inflated layout.
        setupBackView();
    }

    private void hideWebContainer() {
        // A stored recovery answer of "-1" hides the menu. Otherwise its first item reads "forgot
        // password" and opens SplashSetProtectInfoActivity, and the second item is hidden.
        if (LockPreferences.getInstance(context2).getPasswordRecoveryAnswer().equals("-1")) {
            rightWrapper.setVisibility(View.GONE);
        } else {
            rightWrapper.setVisibility(View.VISIBLE);
            rightWrapper.setSettingIcon(R.drawable.ic_more_applock);
            rightWrapper.getFirstItemTextView().setText(R.string.forgot_password);
            rightWrapper.getSecondItemTextView().setVisibility(View.GONE);
            rightWrapper.getFirstItemTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SplashSetProtectInfoActivity.start(context2);
                }
            });
        }
    }

    private void setupBackView() {
        // Assigns a fresh ThemeHelper to the inherited field, which findBackView reads on each
        // onResume.
        themeHelper = new ThemeHelper(getContext());
        numberKeyboard = (NumberKeyboard) findViewById(R.id.number_keyboard);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) numberKeyboard.getLayoutParams();
        // The keyboard takes 9/10 of the screen width and 23/50 of its height, with the casts
        // truncating. For example, 1080×1920 gives 972×883.
        layoutParams.width = (int) (AppLockInitializer.screenWidth * 9 / 10f);
        layoutParams.height = (int) (AppLockInitializer.screenHeight * 23 / 50f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        numberKeyboard.setLayoutParams(layoutParams);
        passwordProcessor = (NumberPasswordProcessor) findViewById(R.id.number_keyboard_processor);
        numberKeyboard.setPasswordProcessor(passwordProcessor);
        passwordProcessor.setOnPswHandledListener(new PswHandledListener() {
            @Override
            public void onPswHandled(boolean isSuccess) {
                // Only success is handled here; a failed report leads to no action in this window.
                if (isSuccess) {
                    onUnlockSuccess(UnlockMethod.Pin);
                }
            }
        });
        hideWebContainer();
    }

    @Override
    public synchronized void onResume(Bundle bundle) {
        super.onResume(bundle);
        removeFromWindow();
        findBackView();
        // Both the processor and the keyboard are reset, so digits from an earlier showing do not
        // remain.
        passwordProcessor.resetInput();
        numberKeyboard.resetInput();
        boolean s = AppLockSettings.getInstance(getContext()).isPinInputVisible();
        // Whether typed digits are shown comes from the PIN setting on every resume.
        numberKeyboard.setInputVisible(s);
    }

    /**
     * 加载被锁应用的信息（名称、图标）
     */
    @Override
    protected void scheduleInvalidate() {
        try {
            PackageManager pm = context2.getPackageManager();
            // Throws NameNotFoundException if the package is not installed, and then nothing below
            // is updated. The icon from the package manager is set first; the branches below
            // replace it.
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            appIcon.setImageDrawable(ai.loadIcon(pm));
            appNameView.setVisibility(View.GONE);
            // An empty name returns here, leaving only the icon set and the name view hidden.
            if (TextUtils.isEmpty(pkgName))
                return;
            if (pkgName.equals("com.android.systemui")) {
                appIcon.setImageResource(R.drawable.unlock_recent_icon);
                // The system UI and package-installer cases each log their own analytics event
                // before getting a fixed icon and title. appName is set to match, and the
                // backIconVisible branch shows it.
                UltraAnalytics.logEvent("unlock_recent");
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.applock_recent_title);
                appName = context2.getString(R.string.applock_recent_title);
            } else if (pkgName.equals("com.google.android.packageinstaller")
                    || pkgName.equals("com.android.packageinstaller")
                    || pkgName.equals("com.samsung.android.packageinstaller")) {
                appIcon.setImageResource(R.drawable.unlock_uninstall_icon);
                UltraAnalytics.logEvent("unlock_uninstall");
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.applock_uninstall_title);
                appName = context2.getString(R.string.applock_uninstall_title);
            } else {
                appIcon.setImageDrawable(RadioToggleUtil.getAppIcon(context2, pkgName));
                bgImage.setBackgroundColor(context2.getResources().getColor(R.color.white));
            }

            // Chooses between a title bar that shows the locked app's icon and name, and one that
            // shows the security app's name with a generic icon.
            if (backIconVisible) {
                backIcon.setImageBitmap(drawableToBitmap(RadioToggleUtil.getAppIcon(context2, pkgName)));
                titleView.setText(appName);
            } else {

                titleView.setText(context2.getResources().getText(R.string.security_app_name));
                backIcon.setImageResource(R.drawable.app_title_normal);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void findBackView() {
        // Applies the current theme's PIN style and background. A nonzero background resource id
        // is shown as an image; otherwise the colour from ThemeItemStatus is used. With no current
        // theme, only the default PIN style is set.
        ThemeInfo themeInfo = themeHelper.getCurrentTheme();
        if (themeInfo != null) {
            bgOverlay.setVisibility(View.GONE);
            numberKeyboard.setTheme(themeInfo.getPinTheme());
            if (themeInfo.getBackgroundResId() != 0)
                bgImage.setImageResource(themeInfo.getBackgroundResId());
            else {
                bgImage.setBackgroundColor(ThemeItemStatus.getBackgroundColor(getContext(), themeInfo));

                if (themeInfo.getBackgroundResId() != 0) {
                    bgImage.setImageResource(themeInfo.getBackgroundResId());
                } else if (!TextUtils.isEmpty(themeInfo.getBackgroundColorValue())) {
                }
            }
        } else {
            ThemeInfo defaultThemeInfo = themeHelper.getDefaultTheme();
            numberKeyboard.setTheme(defaultThemeInfo.getPinTheme());
        }
    }

    @Override
    protected void setFingerprintState(boolean is) {
        // INVISIBLE keeps the layout space of the keyboard and processor while the tip is shown.
        // Switching back shows both and plays the keyboard's show animation with no listener.
        if (is) {
            passwordProcessor.setVisibility(View.INVISIBLE);
            numberKeyboard.setVisibility(View.INVISIBLE);
            fingerprintTipView.setVisibility(View.VISIBLE);
        } else {
            passwordProcessor.setVisibility(View.VISIBLE);
            numberKeyboard.setVisibility(View.VISIBLE);
            fingerprintTipView.setVisibility(View.GONE);
            numberKeyboard.startShowAnimation((Animator.AnimatorListener) null);
        }
    }

    private void getBackView() {
        fingerprintTipView.getTipTextView().setText(getContext().getResources().getString(R.string.use_pin));
        fingerprintTipView.getTipTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMonitoring();
                setupRightWrapper();
                UltraAnalytics.newEvent("finger_change_click").put("status", "initiative").send();
            }
        });
    }

    @Override
    protected void trimMemory() {
        super.trimMemory();
        // Clears partial input, reveals the keyboard and tags this switch as "passivity".
        passwordProcessor.resetInput();
        numberKeyboard.resetInput();
        setupRightWrapper();
        UltraAnalytics.newEvent("finger_change_click").put("status", "passivity").send();
    }

    @Override
    protected void createLayoutParams() {
        // Runs the same steps as trimMemory but sends no analytics event.
        super.trimMemory();
        passwordProcessor.resetInput();
        numberKeyboard.resetInput();
        setupRightWrapper();
    }


    private void setupRightWrapper() {
        // Hides the tip and shows the processor, then fades the keyboard in.
        fingerprintTipView.setVisibility(View.GONE);
        passwordProcessor.setVisibility(View.VISIBLE);
        registerAdListener();
    }

    private void registerAdListener() {
        // Animates a from 0 to 1 over 400 ms, moving the keyboard up from 10 dp to 0 while its
        // alpha rises from 0 to 1. For example, at a = 0.25 it sits 7.5 dp low at quarter opacity.
        // It is made visible on the starting frame, where a is 0.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        final int offset = AppLockInitializer.dpToPx(10.0F);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float a = (float) valueAnimator.getAnimatedValue();
                numberKeyboard.setTranslationY(offset - offset * a);
                numberKeyboard.setAlpha(a);
                if (a == 0) {
                    numberKeyboard.setVisibility(View.VISIBLE);
                }
            }
        });
        va.setDuration(400);
        va.start();
    }


    @Override
    void playUnlockAnimation(AnimationEndListener listener) {
        // Plays the unlock animation on whichever of the tip and the keyboard is showing, and
        // passes the listener through.
        if (fingerprintTipView != null && fingerprintTipView.getVisibility() == View.VISIBLE) {
            fingerprintTipView.playUnlockAnimation(listener);
        } else {
            numberKeyboard.playUnlockAnimation(listener);
        }
    }

    @Override
    void animateOut(AnimationEndListener listener) {
        // Plays the exit animation on whichever of the tip and the keyboard is showing, and passes
        // the listener through.
        if (fingerprintTipView != null && fingerprintTipView.getVisibility() == View.VISIBLE) {
            fingerprintTipView.animateOut(listener);
        } else {
            numberKeyboard.animateOut(listener);
        }
    }

    @Override
    public boolean shouldBlockBack() {
        // Returns true on every call.
        return true;
    }

}
