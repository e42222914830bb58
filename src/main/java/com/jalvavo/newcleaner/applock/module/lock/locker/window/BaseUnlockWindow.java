/*
 * Abstract lock-screen window that binds its views, shows a back bar, listens for fingerprint
 * results when the device supports them, and places an ad view in a card when the ad SDK reports
 * one loaded. initWindow binds the views and registers the ad callback. onResume reads the package
 * and app name from the extras, then sets up the fingerprint tip and receiver. Unlocking or hiding
 * stops monitoring, unregisters the receiver and turns the lock setting off. Subclasses supply the
 * animations, fingerprint state and redraw, and the parent hide runs only after a subclass
 * animation ends.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.window;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintActivityHolder;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintChecker;
import com.jalvavo.newcleaner.applock.library.lock.receiver.FingerCheckReceiver;
import com.jalvavo.newcleaner.applock.library.lock.service.monitor.MonitorImpl;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.AbstractLockWindow;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AnimationEndListener;
import com.jalvavo.newcleaner.applock.module.lock.locker.UnlockMethod;
import com.jalvavo.newcleaner.applock.module.theme.ThemeHelper;
import com.jalvavo.newcleaner.applock.module.view.BackView;
import com.jalvavo.newcleaner.applock.module.view.BackViewDefaultRightWrapper;
import com.jalvavo.newcleaner.applock.module.view.FingerprintTipView;
import com.jalvavo.newcleaner.applock.module.view.WindowBackViewRightWrapper;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.utils.AnimationUtil;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;
import com.jalvavo.newcleaner.applock.utils.ClickGuard;

/**
 * Base unlock window: sets up the back view, the fingerprint unlock and the ad container.
 */

public abstract class BaseUnlockWindow extends AbstractLockWindow {

    public static final String TAG = "BaseUnlockWindow";

    protected ViewGroup rootView;

    private BackView backView;

    protected ImageView backIcon;

    private boolean initialized;

    protected FingerprintTipView fingerprintTipView;

    protected ImageView appIcon;
    protected TextView appNameView;

    protected ThemeHelper themeHelper;


    protected String pkgName;
    protected String appName;

    protected boolean isLocked;

    protected TextView titleView;

    private boolean dismissing;

    protected FingerprintResultReceiver fingerprintReceiver;

    protected ImageView bgImage;

    protected ImageView bgOverlay;

    protected boolean backIconVisible = true;

    protected WindowBackViewRightWrapper rightWrapper;

    private FrameLayout centerContainer;

    private CardView adContainer;


    public BaseUnlockWindow(Context context, Object windowData, Object settings) {
        super(context, windowData, settings);

    }

    /**
     * Order matters: rootView is bound before findBackView searches inside it, and findBackView
     * runs before hideWebContainer, whose setupBackView reads backView and assigns backIcon. The
     * ad callback is registered last, after adContainer is bound, so onAdLoaded has a container to
     * fill.
     */
    protected void initWindow() {
        themeHelper = new ThemeHelper(getContext());
        rootView = (ViewGroup) findViewById(R.id.root_view);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        bgOverlay = (ImageView) findViewById(R.id.bg_overlay);
        appIcon = (ImageView) findViewById(R.id.iv_appIcon);
        appNameView = (TextView) findViewById(R.id.tv_appName);
        centerContainer = (FrameLayout) findViewById(R.id.center_container);
        adContainer = (CardView) findViewById(com.facebook.ads.R.id.ad_container);

        findBackView();
        setupRightWrapper();
        hideWebContainer();

        registerAdListener();
    }

    /**
     * setupBackView runs first because backIcon stays null until it is assigned there. The layout
     * must contain web_container as a RelativeLayout.
     */
    private void hideWebContainer() {
        setupBackView();

        RelativeLayout container = (RelativeLayout) findViewById(R.id.web_container);
        //show appicon
        appIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);

    }

    /**
     * update Setting View for Back icon.
     */
    private void setupBackView() {
        backView.setBackIconVisible(View.VISIBLE);
        backView.setTitleBackClickedListener(null);

        backIcon = backView.getBackIconView();

        // Resource id 0 clears the icon's image; the padding reset means the 20 dp size set below
        // is all drawn area.
        backIcon.setImageResource(0);
        backIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backIcon.setPadding(0,0,0,0);

        //update BackIcon
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
        params.width = AppLockInitializer.dipToPx(context, 20f);
        params.height = AppLockInitializer.dipToPx(context, 20f);
        params.leftMargin = AppLockInitializer.dipToPx(20.5f);

        backIcon.setLayoutParams(params);

        titleView = backView.getTitleTextView();
        titleView.setTextColor(context.getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.leftMargin = AppLockInitializer.dipToPx(context, 8f);
        titleView.setLayoutParams(layoutParams);
        // Shadow of radius 3 px, offset 2 px right and down, in translucent black, so the black
        // title stays readable over the background image.
        titleView.setShadowLayer(3, 2, 2, Color.parseColor("#47000000"));
    }

    /**
     * backView may be left null here if the layout lacks back_view; getBackView repeats the lookup
     * lazily for later callers.
     */
    private void findBackView() {
        backView = (BackView) rootView.findViewById(R.id.back_view);
        if (backView != null) {
            backView.setShowPadding(true);
        }
    }

    private BackView getBackView() {
        if (backView == null) {
            backView = (BackView) rootView.findViewById(R.id.back_view);
        }
        return backView;
    }

    /**
     * The layout must contain right_wrapper; the dismiss paths still null-check rightWrapper
     * before using it.
     */
    private void setupRightWrapper() {
        rightWrapper = (WindowBackViewRightWrapper) findViewById(R.id.right_wrapper);
        rightWrapper.setPopRootView(rootView);
    }

    protected abstract void setFingerprintState(boolean isOpen);

    /**
     * Refreshes the right wrapper first, then asks the subclass to redraw.
     */
    protected void addToWindow() {
        rightWrapper.refresh();
        scheduleInvalidate();
    }

    /**
     * extras must be non-null; missing "pkgname" or "appName" keys leave the names null, and
     * pkgName is later handed to MonitorImpl on unlock. removeFromWindow is what sets up the
     * fingerprint tip and receiver here, and the overlay is hidden only after that setup.
     */
    @Override
    public synchronized void onResume(Bundle extras) {
        super.onResume(extras);
        AnimationUtil.prepare(rootView, null);
        LockPreferences.getInstance(context.getApplicationContext()).setNewsDetailClick("no");
        pkgName = extras.getString("pkgname");
        appName = extras.getString("appName");

        initialized = true;
        prepareWindow();
        addToWindow();
        removeFromWindow();

        bgOverlay.setVisibility(View.GONE);
    }

    /**
     * The callback is added before the ad request so it is in place when showAdInSlot leads to a
     * load.
     */
    private void registerAdListener() {
        AdSdk.addCallback(adListener);
        AdSdk.showAdInSlot(AdSdk.TYPE_APPLOCK, 4, "");
    }

    private void prepareWindow() {
    }

    abstract void playUnlockAnimation(AnimationEndListener listener);

    abstract void animateOut(AnimationEndListener listener);

    protected abstract void scheduleInvalidate();

    /**
     * Plays a 500 ms alpha fade from the first value to the second, for example 0 to 1 for a
     * fade-in.
     */
    private void animateAlpha(View view, float from, float to) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{from, to});
        alpha.setDuration(500L);
        alpha.start();
    }

    protected void createLayoutParams() {
    }

    /**
     * Removing the ad callback here stops later ad loads from touching adContainer while the
     * window is going away.
     */
    @Override
    protected void onPreHide() {
        super.onPreHide();
        AdSdk.removeCallback(adListener);
        fadeInIcon();
    }

    /**
     * Clears backIconVisible before asking the subclass to redraw, then fades the app icon from
     * fully transparent to opaque.
     */
    private void fadeInIcon() {
        backIconVisible = false;
        scheduleInvalidate();
        animateAlpha(appIcon, 0f, 1f);
    }

    /**
     * Resets the tip view each time, and clicks on its text call the createLayoutParams hook. When
     * fingerprint is available, the receiver is registered before the subclass is told the state
     * is open, so results are caught from then on. Otherwise the tip is hidden and the subclass is
     * told the state is closed.
     */
    protected void removeFromWindow() {
        fingerprintTipView = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);
        fingerprintTipView.reset();
        fingerprintTipView.getTipTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLayoutParams();
            }
        });
        if (FingerprintChecker.isAvailable(getContext())) {
            fingerprintTipView.getTipTextView().setText(getContext().getResources().getString(R.string.setting_enable_fingerprint_new));
            fingerprintTipView.setVisibility(View.VISIBLE);
            registerFingerprintReceiver();
            setFingerprintState(true);
            fingerprintTipView.startTipAnimation();
            updateSettingIcon(true);
        } else {
            fingerprintTipView.setVisibility(View.GONE);
            setFingerprintState(false);
        }
    }

    /**
     * Unregistering first keeps repeated resumes from stacking receivers. Registration uses
     * LocalBroadcastManager, so only in-process broadcasts with these two actions arrive.
     */
    private void registerFingerprintReceiver() {
        unregisterFingerprintReceiver();
        fingerprintReceiver = new FingerprintResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finger_check_failed");
        intentFilter.addAction("finger_check_success");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(fingerprintReceiver, intentFilter);
    }

    /**
     * Clearing the field after unregistering means a second call does nothing.
     */
    private void unregisterFingerprintReceiver() {
        if (fingerprintReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fingerprintReceiver);
            fingerprintReceiver = null;
        }
    }


    /**
     * Applies the theme, then starts the exit animation that ends in unlocking the package.
     */
    protected void onUnlockSuccess(UnlockMethod unlockMethod) {
        themeHelper.apply();
        dismissWithAnimation();
    }

    protected void trimMemory() {
        updateSettingIcon(false);
    }


    /**
     * hasHandled lives in each receiver instance, and registerFingerprintReceiver creates a new
     * one each time, so the once-only handling restarts with each registration.
     */
    class FingerprintResultReceiver extends FingerCheckReceiver {

        private boolean hasHandled;

        @Override
        public void onFingerSuccess() {
            onUnlockSuccess(UnlockMethod.FingerPrint);
        }


        /**
         * One flag covers both codes: after a 0 is handled, a later -100 is ignored too. Any other
         * code shows the failure state, calls the toast hook and blocks clicks, every time it
         * arrives.
         */
        @Override
        public void onFingerResult(String msg, int code) {
            // codes -100 and 0 are handled only once
            if (code == -100 || code == 0) {
                if (!hasHandled) {
                    fingerprintTipView.clearAnimation();
                    trimMemory();
                    hasHandled = true;
                    vibrate(code == -100);
                }
            } else {
                fingerprintTipView.showFailure(true);
                hookToastTokens();
                vibrate(false);
            }
        }

        /**
         * Blocks clicks for 200 ms through ClickGuard.
         */
        private void vibrate(boolean isCancelled) {
            ClickGuard.block(200L);
        }
    }

    protected void hookToastTokens() {
    }


    /**
     * The cleanup below runs right after the animation starts. Only the parent hide and
     * MonitorImpl's unlock of pkgName wait for the animation to end.
     */
    public void dismissWithAnimation() {
        animateOut(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                BaseUnlockWindow.super.hide();
                MonitorImpl.getIns().unlock(pkgName);

            }
        });
        stopMonitoring();
        unregisterFingerprintReceiver();
        AppLockSettings.getInstance(getContext()).setLockEnabled(false);
        if (rightWrapper != null) {
            rightWrapper.dismissPopup();
        }


    }

    /**
     * Same cleanup as dismissWithAnimation, but it plays the unlock animation through dismissOnce,
     * removes the ad callback, and does not unlock pkgName with MonitorImpl.
     */
    @Override
    public void hide() {
        stopMonitoring();
        dismissOnce();
        unregisterFingerprintReceiver();
        AdSdk.removeCallback(adListener);
        AppLockSettings.getInstance(getContext()).setLockEnabled(false);
        if (rightWrapper != null) {
            rightWrapper.dismissPopup();
        }
    }

    /**
     * Set in onAnimationStart and cleared in onAnimationEnd; while it is set, dismissOnce returns
     * without starting another animation.
     */
    private boolean animationRunning = false;

    private void dismissOnce() {
        if (animationRunning) return;
        playUnlockAnimation(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationRunning = false;
                BaseUnlockWindow.super.hide();
            }
        });
    }


    /**
     * Only ad_type 3 is placed. The view is centered, wraps its width and fills the card's height.
     * removeAllViews makes a repeated load replace the earlier ad rather than add a second one.
     */
    AdSdk.AdCallback adListener = new AdSdk.AdCallback() {
        @Override
        public void onAdLoaded(final int ad_type) {
            if (ad_type == 3) {
                View adView = AdSdk.getAdView(AdSdk.TYPE_APPLOCK, "");
                if (adView != null) {
                    int height = adView.getHeight();
                    int width = adView.getWidth();
                    Logger.forTag("Ads").debug("height : %d,width : %d ,view : %s,adContainer.width : %d,adContainer.height: %d", height, width, adView.toString(), adContainer.getWidth(), adContainer.getHeight());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER;
                    adContainer.removeAllViews();
                    adContainer.addView(adView, lp);
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAdLoadedWithId(int ad_type, String placement_id) {
        }

        @Override
        public void onAdClick(int ad_type) {
            // Logs the ad type of each click under TAG.
            Logger.error(TAG, "-----------page=" + ad_type);
        }
    };

    /**
     * Runs the parent's go-home handling, then the full hide cleanup and animation.
     */
    @Override
    public void goHome() {
        super.goHome();
        hide();
    }

    /**
     * Removes the pending fingerprint runnable from MonitorImpl and finishes the activity held in
     * FingerprintActivityHolder, if there is one.
     */
    protected void stopMonitoring() {
        MonitorImpl.getIns().removeFingerPrintRunnable();
        if (FingerprintActivityHolder.activity != null) {
            FingerprintActivityHolder.activity.finish();
        }
    }


    /**
     * Uses getBackView so the lazy lookup covers a back view that was missing at init, and checks
     * whether the first child of the title's right wrapper is a BackViewDefaultRightWrapper.
     */
    private void updateSettingIcon(boolean disableFingerPrint) {
        BackView backView = getBackView();
        if (backView != null) {
            LinearLayout rightWarpper = backView.getTitleRightWrapper();
            if (rightWarpper.getChildCount() > 0 && rightWarpper.getChildAt(0) instanceof BackViewDefaultRightWrapper) {
                BackViewDefaultRightWrapper defaultRightWrapper = (BackViewDefaultRightWrapper) rightWarpper.getChildAt(0);
            }

        }

    }

    /**
     * Draws the drawable into a 24 dp square bitmap. A non-opaque drawable gets ARGB_8888, at 4
     * bytes per pixel with alpha. An opaque one gets RGB_565, at 2 bytes per pixel without alpha,
     * which halves the memory.
     */
    protected Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                AppLockInitializer.dipToPx(24f), AppLockInitializer.dipToPx(24f), drawable
                        .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, AppLockInitializer.dipToPx(24f), AppLockInitializer.dipToPx(24f));
        drawable.draw(canvas);
        return bitmap;
    }

}
