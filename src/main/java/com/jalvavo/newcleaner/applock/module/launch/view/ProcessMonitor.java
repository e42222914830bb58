/*
 * Adds one text strip at the bottom of the screen through the window manager and removes it again.
 * The view reference is the only state, so isShowing, isRunning and repeated calls all depend on
 * it.
 */
package com.jalvavo.newcleaner.applock.module.launch.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;

/**
 * The floating hint shown over the system Settings while the user grants usage access: "find this
 * app and switch it on". start/stop and show/dismiss are the same.
 */
public class ProcessMonitor {

    private final Context context;
    private final WindowManager windowManager;
    private View hintView;

    public ProcessMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return hintView != null;
    }

    public void show() {
        if (hintView != null) return;
        TextView text = new TextView(context);
        // The app name fills the placeholder in the hint string.
        text.setText(context.getString(R.string.applock_usage_access_hint, context.getString(R.string.app_name)));
        text.setBackgroundColor(0xE0303F9F);
        text.setTextColor(0xFFFFFFFF);
        // 16 dp in pixels; at density 2 this pads 32 px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 25 the strip uses the system alert window type; earlier versions use the toast
        // window type.
        params.type = Build.VERSION.SDK_INT >= 25 ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;
        // Neither focusable nor touchable, so touches and keys pass through to Settings beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        try {
            windowManager.addView(text, params);
            // Set only after addView succeeds, so a failed add leaves isShowing false and a later
            // show tries again.
            hintView = text;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (hintView == null) return;
        try {
            windowManager.removeView(hintView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when removal throws, so a failed removal does not keep isShowing true.
        hintView = null;
    }

    public boolean isRunning() {
        return isShowing();
    }

    public void start() {
        show();
    }

    public void stop() {
        dismiss();
    }
}
