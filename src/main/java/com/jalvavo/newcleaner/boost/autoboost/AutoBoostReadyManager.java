/*
 * Decides, after each screen-on, whether to prompt the user to boost, and shows that prompt. A
 * one-second timer started on screen-on runs either the enabled auto-boost check (more than an
 * hour since the last boost) or the guide check for users who have not enabled it. Each path scans
 * processes through BoostLoader, then checks again that the device is available, not busy and has
 * no resumed activity. If so, it stores the scan in pendingProcesses and either opens
 * AutoBoostReadyActivity or shows a dialog offering to enable auto-boost. The ready prompt, as an
 * overlay view or an activity, counts down and then launches AutoBoostActivity unless it is
 * closed. All state is static; the view and activity are held weakly, and dismiss tears down
 * whichever is showing.
 */
package com.jalvavo.newcleaner.boost.autoboost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.basemodule.util.ActivityTracker;
import com.jalvavo.basemodule.util.AppNameResolver;
import com.jalvavo.basemodule.util.DeviceState;
import com.jalvavo.basemodule.util.FloatWindowHelper;
import com.jalvavo.basemodule.util.ResultCallback;
import com.jalvavo.basemodule.util.TickTimer;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.AutoBoostActivity;
import com.jalvavo.newcleaner.UI.activity.AutoBoostReadyActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.boost.BoostHistory;
import com.jalvavo.newcleaner.boost.BoostLoader;
import com.jalvavo.newcleaner.boost.JunkItem;
import com.jalvavo.newcleaner.boost.ProcessCondition;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AutoBoostReadyManager {
    /**
     * Step codes for showStep: 1 adds the floating view, 2 opens the activity.
     */
    private static final int STATE_SHOW_VIEW = 1;
    private static final int STATE_OPEN_ACTIVITY = 2;

    /**
     * Holds the latest scan for the prompt; set just before a prompt is shown and cleared when the
     * guide dialog is declined.
     */
    public static List<JunkItem> pendingProcesses;
    private static TickTimer countDownTimer;
    /**
     * Weak so these static fields don't keep the activity or overlay alive; dismiss clears both.
     */
    private static WeakReference<AutoBoostReadyActivity> activityRef;
    private static WeakReference<View> readyViewRef;
    private static TickTimer screenTimer;
    /**
     * Blocks overlapping scans in requestProcesses; set before the scan and cleared at the start
     * of its callback.
     */
    private final static AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Called with the ready activity so that dismiss can later finish it.
     */
    public static void setActivity(AutoBoostReadyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Adds a full-screen, portrait, bottom-gravity window of the type chosen by FloatWindowHelper.
     * The weak ref is stored before addView so showStep can read the view back right away.
     */
    private static void showView() {
        View view = LayoutInflater.from(MyApplication.Companion.getContext()).inflate(R.layout.layout_auto_boost_ready, null);
        readyViewRef = new WeakReference<>(view);
        WindowManager wm = (WindowManager) MyApplication.Companion.getContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = FloatWindowHelper.getWindowType();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = 0;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        wm.addView(view, layoutParams);
    }

    /**
     * A missing view or an empty result dismisses the prompt instead of binding it. Otherwise it
     * fills the text with the process count and shows one app icon per ImageView child of
     * layout_icon.
     */
    public static void bindContent(List<JunkItem> result, View view) {
        if (view == null || result == null || result.isEmpty()) {
            dismiss();
            return;
        }
        // calculate the desc
        Resources resources = view.getResources();
        // The count is passed as a string; 7 processes gives "7".
        String s = resources.getString(R.string.auto_boost_pre_desc, result.size() + "");
        TextView textView = (TextView) view.findViewById(team.ultraapp.cleaner.booster.master.R.id.tv_desc);
        textView.setText(s);

        // fill icon
        ViewGroup iconLayout = (ViewGroup) view.findViewById(R.id.layout_icon);
        final List<ImageView> iconViews = new LinkedList<>();
        for (int i = 0; i < iconLayout.getChildCount(); i++) {
            View iconView = iconLayout.getChildAt(i);
            if (iconView instanceof ImageView) {
                iconViews.add((ImageView) iconView);
            }
        }
        // Stops once there is one icon per slot. Apps whose icon is null or whose lookup throws
        // are skipped, so later apps fill their slots.
        final List<Drawable> icons = new LinkedList<>();
        for (JunkItem process : result) {
            if (icons.size() >= iconViews.size()) {
                break;
            }
            try {
                Drawable icon = AppNameResolver.getAppIcon(view.getContext(), process.packageName);
                if (icon != null) {
                    icons.add(icon);
                }
            } catch (Exception ignored) {
            }
        }
        // icons.get(i) throws when there are fewer icons than slots, and the catch hides each
        // spare slot: with 5 slots and 3 icons, slots 3 and 4 become invisible.
        for (int i = 0; i < iconViews.size(); i++) {
            ImageView imageView = iconViews.get(i);
            try {
                imageView.setImageDrawable(icons.get(i));
            } catch (Exception ignored) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wires close (dismiss only) and boost (dismiss, then launch AutoBoostActivity), then starts
     * the countdown whose finish acts like pressing boost.
     */
    public static void bindButtons(List<JunkItem> result, View view) {
        if (view == null || result == null || result.isEmpty()) {
            dismiss();
            return;
        }

        // close button
        View closeView = view.findViewById(team.ultraapp.cleaner.booster.master.R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountdown();
                dismiss();
            }
        });
        // boost button
        final TextView button = (TextView) view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountdown();
                dismiss();
                AutoBoostActivity.Companion.launch();
            }
        });

        // count down started
        cancelCountdown();
        // The counter is decremented before each label update, so the first tick shows 3, then 2,
        // and so on.
        final AtomicInteger countDown = new AtomicInteger(4);
        countDownTimer = new TickTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(button, countDown.decrementAndGet());
            }

            @Override
            public void onFinish() {
                cancelCountdown();
                dismiss();
                AutoBoostActivity.Companion.launch();
            }
        }.start();
    }

    public static void updateCountdownText(TextView textView, int countdown) {
        Resources resources = textView.getResources();
        String s = resources.getString(R.string.auto_boost_button, "" + countdown);
        textView.setText(s);
    }

    /**
     * Nulls the timer after cancelling, so repeated calls, as from both buttons and onFinish, are
     * harmless.
     */
    public static void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Each ref is cleared before use, so a second call does nothing. The overlay is removed
     * through FloatWindowHelper and the activity is finished.
     */
    public static void dismiss() {
        if (readyViewRef != null) {
            View readyView = readyViewRef.get();
            readyViewRef = null;
            if (readyView != null) {
                FloatWindowHelper.removeView(readyView);
            }
        }
        if (activityRef != null) {
            AutoBoostReadyActivity activity = activityRef.get();
            activityRef = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Counts as showing only while the view is still attached to a parent window.
     */
    private static boolean isViewShowing() {
        if (readyViewRef == null) {
            return false;
        }
        View view = readyViewRef.get();
        return view != null && view.getParent() != null;
    }

    private static boolean isActivityShowing() {
        if (activityRef == null) {
            return false;
        }
        AutoBoostReadyActivity activity = activityRef.get();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Skips when a prompt is already up or a scan is in progress. The callback checks device state
     * again because it can change during the scan.
     */
    private static void requestProcesses() {
        if (isViewShowing() || isActivityShowing()) {
            return;
        }
        if (loading.get()) {
            return;
        }
        loading.set(true);
        BoostLoader.scan(new ResultCallback<List<JunkItem>>() {
            @Override
            public void onResult(List<JunkItem> result) {
                loading.set(false);
                if (result == null || result.isEmpty()) {
                    return;
                }
                if (!DeviceState.isAvailable(MyApplication.Companion.getContext())) {
                    return;
                }
                if (DeviceState.isBusy(MyApplication.Companion.getContext(), true)) {
                    return;
                }
                if (ActivityTracker.getInstance().hasResumedActivity()) {
                    return;
                }
                pendingProcesses = result;
                showStep(STATE_OPEN_ACTIVITY);


            }
        }, new ProcessCondition() {
            @Override
            public boolean isRunning() {
                return running;
            }
        });
    }
    /**
     * Equal to STATE_OPEN_ACTIVITY, so showStep(STATE_OPEN_ACTIVITY) from requestProcesses takes
     * the activity branch.
     */
    private static final int STATE_OPEN_ACTIVITY_ALT = 2;
    private static void showStep(int step) {
        // The ad slot call is made before either branch, on every step.
        AdSdk.showAdInSlot(AdSdk.TYPE_AUTO_BOOST, 5, "");
        if (step == STATE_SHOW_VIEW) {
            // 展示浮框
            showView();
            // showView has just set readyViewRef, so get() returns the newly inflated view.
            bindContent(pendingProcesses, readyViewRef.get());
            bindButtons(pendingProcesses, readyViewRef.get());
        } else if (step == STATE_OPEN_ACTIVITY_ALT) {
            // 弹出Activity
            Intent intent = new Intent(MyApplication.Companion.getContext(), AutoBoostReadyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.Companion.getContext().startActivity(intent);

        }
    }


    /**
     * Listens for screen on and off on the application context at low priority; each call
     * registers another receiver.
     */
    public static void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    onScreenOff();
                }
            }
        };
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Cancels any previous timer first so that repeated screen-on broadcasts never stack timers.
     * The Integer.MAX_VALUE length keeps it ticking until a check calls onScreenOff.
     */
    private static void onScreenOn() {
        onScreenOff();
        screenTimer = new TickTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The branch is chosen again on each tick, depending on whether auto-boost is
                // enabled.
                if (BoostGuideState.isEnabled()) {
                    checkLastBoost(); // 判断是否需要弹出加速
                } else {
                    checkScreenOffBoost(); // 判断是否需要弹出自动加速引导
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * With the last boost 70 minutes ago, 4,200,000 ms exceeds 3,600,000 and a scan is tried.
     * Within the hour, the timer is cancelled at once. While the device is busy it returns without
     * cancelling, so the next tick retries; otherwise it makes one attempt and stops the timer.
     */
    private static void checkLastBoost() {
        long lastBoostTime = BoostHistory.getLastBoostTime();
        if (System.currentTimeMillis() - lastBoostTime > 3600000L) {
            if (!DeviceState.isAvailable(MyApplication.Companion.getContext())) {
                onScreenOff();
                return;
            }
            if (DeviceState.isBusy(MyApplication.Companion.getContext(), true)) {
                return;
            }
            if (ActivityTracker.getInstance().hasResumedActivity()) {
                onScreenOff();
                return;
            }
            requestProcesses();
            onScreenOff();
        } else {
            onScreenOff();
        }
    }

    /**
     * Guide path: runs only when the guide state is 2 and otherwise stops the timer. A busy device
     * retries on the next tick, like checkLastBoost; every other outcome stops the timer, and only
     * a fully passing check goes on to scan.
     */
    private static void checkScreenOffBoost() {
        if (BoostGuideState.getGuideState() != 2) {
            onScreenOff();
            return;
        }
        if (DeviceState.isBusy(MyApplication.Companion.getContext(), true)) {
            return;
        }
        if (!DeviceState.isAvailable(MyApplication.Companion.getContext())) {
            onScreenOff();
            return;
        }
        if (ActivityTracker.getInstance().hasResumedActivity()) {
            onScreenOff();
            return;
        }
        onScreenOff();
        prepareBoostNotification();
    }

    /**
     * Nulls the timer so the next screen-on starts fresh and so later calls do nothing.
     */
    private static void onScreenOff() {
        if (screenTimer != null) {
            screenTimer.cancel();
            screenTimer = null;
        }
    }

    /**
     * Scans with a default ProcessCondition. The callback drops the result if auto-boost was
     * enabled meanwhile or the device state no longer allows a prompt; otherwise it shows the
     * dialog and records the guide as shown.
     */
    private static void prepareBoostNotification() {
        BoostLoader.scan(new ResultCallback<List<JunkItem>>() {
            @Override
            public void onResult(List<JunkItem> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }
                if (BoostGuideState.isEnabled()) {
                    return;
                }
                if (DeviceState.isBusy(MyApplication.Companion.getContext(), true)) {
                    return;
                }
                if (!DeviceState.isAvailable(MyApplication.Companion.getContext())) {
                    return;
                }
                if (ActivityTracker.getInstance().hasResumedActivity()) {
                    return;
                }

                 pendingProcesses = result;
                 showNotificationDialog();  //单独弹框
                BoostGuideState.onGuideShown();
            }
        }, new ProcessCondition());
    }

    /**
     * Positive enables auto-boost and starts a boost at once; negative only discards the pending
     * scan.
     */
    private static void showNotificationDialog() {
        Context context = MyApplication.Companion.getContext();
        new NotificationDialogActivity.DialogBuilder(MyApplication.Companion.getContext())
                .setStyle(102)
                .setTitle(context.getResources().getString(R.string.feature_guide_automatically_boost_descrip_title))
                .setContent(context.getResources().getString(R.string.feature_guide_automatically_boost_descrip))
                .setIconRes(R.drawable.ic_feature_guide_autoboost_icon)
                .setPositiveText(context.getResources().getString(R.string.notify_enable))
                .setNegativeText(context.getResources().getString(R.string.select_dialog_cancel))
                .setCallback(new NotificationDialogActivity.ButtonListener() {
                    @Override
                    public void onNegative() {
                        pendingProcesses = null;
                    }

                    @Override
                    public void onPositive() {
                        BoostGuideState.enable();
                        AutoBoostActivity.Companion.launch();
                    }
                }).show();
    }

}
