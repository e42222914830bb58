/*
 * Maps the card life cycle onto module steps: onResume calls onShow and onDestroy calls release,
 * while construction runs initViews and then loadData.
 */
package com.jalvavo.newcleaner.smartLock.screenlock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A lock-screen card bound to views of the page: it finds them (initViews), fills them
 * (loadData), refreshes them each time the page shows (onShow) and lets go of what it holds when
 * the page is destroyed (release).
 */
public abstract class ScreenLockModule extends Card implements View.OnClickListener {

    protected Context context;
    protected ViewGroup rootView;

    public ScreenLockModule(Context context, ViewGroup rootView) {
        this.context = context;
        this.rootView = rootView;
        // Runs from the super constructor, so subclass field initializers have not run yet; fields
        // declared with initializers are set only after these calls, and would overwrite anything
        // assigned to them here.
        initViews();
        loadData();
    }

    public abstract void initViews();

    public abstract void loadData();

    public abstract void release();

    public void onShow() {
    }

    /**
     * Closes the lock screen.
     */
    public void dismiss() {
        // Only an Activity context can be finished; with any other context this does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onResume() {
        onShow();
    }

    @Override
    public void onDestroy() {
        release();
    }
}
