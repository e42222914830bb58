/*
 * Shows a lock screen on which the user draws a pattern to unlock another app. onCreate inflates
 * the layout and runs initWindow, which wires the pattern listener and the forgot-password menu;
 * onResume reapplies the theme, clears any drawn pattern and sets stealth mode from the settings.
 * A finished pattern is turned into a string and checked by PasswordManager: a match calls
 * onUnlockSuccess, and a miss shows the wrong state and clears it after 600 ms. scheduleInvalidate
 * fills in the locked package's icon and title. The fingerprint overrides swap between the
 * fingerprint tip and the pattern view, fading the pattern in over 400 ms.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.annotation.UnlockWindow;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.annotation.WindowType;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AnimationEndListener;
import com.jalvavo.newcleaner.applock.module.lock.locker.UnlockMethod;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeItemStatus;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;

import java.util.List;

@UnlockWindow(type = WindowType.PatternType)
public class PatternUnlockWindow extends BaseUnlockWindow {
    private static final String TAG2 = "PatternUnlockWindow";
    private LockPatternView patternView;
    private Bitmap bitmap;
    /**
     * Kept as one shared instance so the same runnable can be posted after a wrong attempt and
     * removed when a new stroke starts. The null check covers a run before setupBackView has
     * looked up the view.
     */
    private Runnable clearPatternRunnable = new Runnable() {

        @Override
        public void run() {
            if (patternView != null)
                patternView.clearPattern();
        }
    };

    public PatternUnlockWindow(Context context, Object Intent, Object data) {
        super(context, Intent, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_pattern_lock_layout);
        // Must follow setContentView, because the overridden initWindow looks up views by id in
        // the inflated layout.
        initWindow();
    }

    @Override
    protected void initWindow() {
        super.initWindow();

        setupBackView();
        findBackView();
    }

    @Override
    public synchronized void onResume(Bundle bundle) {
        super.onResume(bundle);
        removeFromWindow();
        hideWebContainer();
        // Clears any pattern left from an earlier showing, so a partial or wrong drawing is not
        // shown again.
        patternView.clearPattern();
        Logger.d("finger", "window onstart");
        boolean s = AppLockSettings.getInstance(getContext()).isPatternPathVisible();
        // Stealth mode is the inverse of the setting: a path-visible value of true gives stealth
        // false, and the drawn lines are shown.
        patternView.setInStealthMode(!s);
    }

    /**
     * 加载被锁应用的信息（名称、图标）
     */
    @Override
    protected void scheduleInvalidate() {
        try {
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException if the package is not installed; the catch only prints
            // the trace, so neither the icon nor the title is updated.
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            appNameView.setVisibility(View.GONE);
            // The system UI package and the listed package-installer packages get a fixed icon and
            // title instead of the app's own. appName is set to that same title so the
            // backIconVisible branch shows it. In the other branch appName is not assigned here,
            // so the title uses the value it already holds.
            if (pkgName.equals("com.android.systemui")) {
                appIcon.setImageResource(R.drawable.unlock_recent_icon);
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.applock_recent_title);
                appName = context.getString(R.string.applock_recent_title);
            } else if (pkgName.equals("com.google.android.packageinstaller")
                    || pkgName.equals("com.android.packageinstaller")
                    || pkgName.equals("com.samsung.android.packageinstaller")) {
                appIcon.setImageResource(R.drawable.unlock_uninstall_icon);
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.applock_uninstall_title);
                appName = context.getString(R.string.applock_uninstall_title);
            } else {
                appIcon.setImageDrawable(ai.loadIcon(pm));
                bgImage.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Chooses between a title bar that shows the locked app's icon and name, and one that
            // shows the security app's name with a generic icon.
            if (backIconVisible) {
                backIcon.setImageBitmap(drawableToBitmap(ai.loadIcon(pm)));
                titleView.setText(appName);
            } else {
                titleView.setText(context.getResources().getText(R.string.security_app_name));
                backIcon.setImageResource(R.drawable.app_title_normal);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void hideWebContainer() {
        // Applies the current theme's pattern style and background. A nonzero background resource
        // id is shown as an image; otherwise the colour from ThemeItemStatus is used. With no
        // current theme, only the default theme's pattern style is set and the background is left
        // alone.
        ThemeInfo themeInfo = themeHelper.getCurrentTheme();
        if (themeInfo != null) {
            bgOverlay.setVisibility(View.GONE);
            patternView.setPatternTheme(themeInfo.getPatternTheme());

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
            patternView.setPatternTheme(defaultThemeInfo.getPatternTheme());
        }
    }


    private void setupBackView() {
        patternView = (LockPatternView) findViewById(R.id.window_pattern_lock_default);

        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a clear still pending from a wrong attempt, so the new stroke is not
                // wiped partway through.
                patternView.removeCallbacks(clearPatternRunnable);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                String code = LockPatternView.patternToString(pattern);
                PasswordManager pm = PasswordManager.getInstance(context);
                // The drawn cells are compared as their string form against the stored pattern
                // password.
                if (pm.checkPatternPwd(code)) {
                    onUnlockSuccess(UnlockMethod.Pattern);
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The Wrong mode stays on screen for 600 ms, then clearPatternRunnable resets
                    // the view.
                    patternView.postDelayed(clearPatternRunnable, 600L);
                }
            }
        });
    }

    private void findBackView() {
        // A stored recovery answer of "-1" hides the menu. Otherwise its first item reads "forgot
        // password" and opens SplashSetProtectInfoActivity, and the second item is hidden.
        if (LockPreferences.getInstance(context).getPasswordRecoveryAnswer().equals("-1")) {
            rightWrapper.setVisibility(View.GONE);
        } else {
            rightWrapper.setVisibility(View.VISIBLE);
            rightWrapper.setSettingIcon(R.drawable.ic_more_applock);
            rightWrapper.getFirstItemTextView().setText(context.getString(R.string.forgot_password));
            rightWrapper.getSecondItemTextView().setVisibility(View.GONE);
            rightWrapper.getFirstItemTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SplashSetProtectInfoActivity.start(context);
                }
            });
        }
    }


    @Override
    protected void setFingerprintState(boolean is) {
        // INVISIBLE keeps the pattern view's space in the layout while the tip is shown. Switching
        // back plays the show animation with no listener.
        patternView.setVisibility(is ? View.INVISIBLE : View.VISIBLE);
        if (!is)
            patternView.startShowAnimation((Animator.AnimatorListener) null);
        fingerprintTipView.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void createLayoutParams() {
        // Runs the same steps as trimMemory but sends no analytics event.
        super.trimMemory();
        getBackView();
    }

    @Override
    protected void trimMemory() {
        super.trimMemory();
        getBackView();

        // Tags this switch away from the fingerprint as "passivity".
        UltraAnalytics.newEvent("finger_change_click").put("status", "passivity").send();
    }

    private void getBackView() {
        // Hides the fingerprint tip, then fades the pattern view in.
        fingerprintTipView.setVisibility(View.GONE);

        setupRightWrapper();
    }


    private void setupRightWrapper() {
        // Animates a from 0 to 1 over 400 ms, moving the view up from offset to 0 while its alpha
        // rises from 0 to 1. For example, at a = 0.5 the view sits offset/2 below its place at
        // half opacity.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        final int offset = AppLockInitializer.dpToPx(10.0F);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float a = (float) valueAnimator.getAnimatedValue();
                patternView.setTranslationY(offset - offset * a);
                patternView.setAlpha(a);
                // The view is made visible on the starting frame, where a is 0, while it is still
                // transparent and shifted down.
                if (a == 0) {
                    patternView.setVisibility(View.VISIBLE);
                }
            }
        });
        va.setDuration(400);
        va.start();
    }

    @Override
    void playUnlockAnimation(AnimationEndListener listener) {
        // Plays the unlock animation on whichever of the tip and the pattern view is showing, and
        // passes the listener through.
        if (fingerprintTipView != null && fingerprintTipView.getVisibility() == View.VISIBLE) {
            fingerprintTipView.playUnlockAnimation(listener);
        } else {
            patternView.playUnlockAnimation(listener);
        }
    }

    @Override
    void animateOut(AnimationEndListener listener) {
        if (fingerprintTipView != null && fingerprintTipView.getVisibility() == View.VISIBLE) {
            fingerprintTipView.animateOut(listener);
        } else {
            patternView.animateOut(listener);
        }
    }

    @Override
    public boolean shouldBlockBack() {
        // Returns true on every call.
        return true;
    }
}
