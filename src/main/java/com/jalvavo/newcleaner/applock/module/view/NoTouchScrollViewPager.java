/*
 * Gates all of ViewPager's touch handling on one flag. While scanScroll is false, both touch
 * methods answer false without calling the superclass, so the pager neither claims nor acts on
 * swipes and the gesture stays with its children.
 */
package com.jalvavo.newcleaner.applock.module.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages change by swiping only when scan scroll is on.
 */
public class NoTouchScrollViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setScanScroll(false) is called.
     */
    private boolean scanScroll = true;

    public NoTouchScrollViewPager(Context context) {
        super(context);
    }

    public NoTouchScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scanScroll && super.onInterceptTouchEvent(ev);
    }
}
