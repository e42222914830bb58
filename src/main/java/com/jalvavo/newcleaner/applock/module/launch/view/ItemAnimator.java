package com.jalvavo.newcleaner.applock.module.launch.view;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Row animation of the app list: quick moves and changes.
 */
public class ItemAnimator extends DefaultItemAnimator {

    public ItemAnimator() {
        setMoveDuration(200);
        setChangeDuration(150);
    }
}
