/*
 * A LinearLayout built from XML through the two-argument constructor; its only addition is setting
 * a solid background colour.
 */
package com.jalvavo.newcleaner.notifyclean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One sample notification row of the access guide animation, drawn in its own colour.
 */
public class ItemView extends LinearLayout {
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemColor(int color) {
        setBackgroundColor(color);
    }
}
