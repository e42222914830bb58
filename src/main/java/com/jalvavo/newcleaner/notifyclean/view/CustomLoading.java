/*
 * An indeterminate ProgressBar whose start and stop only toggle visibility; GONE also frees its
 * layout space.
 */
package com.jalvavo.newcleaner.notifyclean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The spinner shown while the app list loads.
 */
public class CustomLoading extends ProgressBar {
    public CustomLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forced to indeterminate so no progress value is ever needed.
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        setVisibility(View.GONE);
    }
}
