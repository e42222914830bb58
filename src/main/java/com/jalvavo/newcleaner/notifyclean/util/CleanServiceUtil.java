/*
 * Static helper used from the main thread. init must run first to store the application context;
 * after that, start adds at most one overlay and stop removes it. The single guideView field is
 * the shared state both methods check. GlobalPref's saved type is set to 1 when the guide is added
 * and to -1 when it is removed.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.jalvavo.newcleaner.notifyclean.pref.GlobalPref;
import com.jalvavo.newcleaner.notifyclean.view.NotifyAnimGuideView;

/**
 * The floating guide shown over the system's notification access screen: start() lays the
 * animated NotifyAnimGuideView over it (when the app may draw overlays), stop() takes it down.
 */
public class CleanServiceUtil {
    private static Context appContext;
    private static NotifyAnimGuideView guideView;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void start() {
        // Without init, or while a guide is already showing, nothing happens, so repeated start
        // calls never add a second overlay.
        if (appContext == null || guideView != null) {
            return;
        }
        // From API 23 the overlay permission is checked, and without it the guide is skipped
        // silently.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(appContext)) {
            return;
        }
        // The window is neither focusable nor touchable, so input passes through to the settings
        // screen below; API 26 and later require the application-overlay window type.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        final NotifyAnimGuideView view = new NotifyAnimGuideView(appContext);
        // If addView throws, guideView stays null and the saved type is left unchanged, so a later
        // start can try again.
        try {
            ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        view.inflateViews();
        guideView = view;
        GlobalPref.getIns(appContext).setSavedType(1);
        // The animation reads the laid-out positions, so it starts once the settings screen is up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the animation when stop, or a stop followed by a new start, replaced the
                // view during the 800 ms delay.
                if (guideView == view) {
                    view.getAnim().start();
                }
            }
        }, 800);
    }

    public static void stop() {
        // Acts only while a guide is showing; the field is cleared even if removeView throws, so a
        // later start can add a new one.
        if (guideView != null) {
            try {
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).removeView(guideView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            guideView = null;
            GlobalPref.getIns(appContext).setSavedType(-1);
        }
    }
}
