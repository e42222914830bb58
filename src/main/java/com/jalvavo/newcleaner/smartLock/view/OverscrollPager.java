/*
 * Touch handling is split in two. onInterceptTouchEvent watches each gesture and takes it over
 * once it turns mostly horizontal; onTouchEvent then moves the single child page by the clamped
 * finger offset and, on release, either completes the swipe or snaps back. downX and the shared
 * VelocityTracker carry state between the two methods, and the tracker is obtained on demand and
 * recycled at each up or cancel. setupPages must be called first, since touches are ignored while
 * no page is set.
 */
package com.jalvavo.newcleaner.smartLock.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the lock-screen page between two empty pages (a third one on the right only when
 * enabled, otherwise the right end is the page's own edge). The page follows a horizontal drag;
 * dragged or flung past a third of the width it reports the overscroll to its SwipeListener,
 * otherwise it slides back.
 */
public class OverscrollPager extends FrameLayout {

    public interface SwipeListener {
        /** The page was pulled to the left, past the right end. */
        void onLeftOverscroll(float deltaX, float maxTranslation);

        /** The page was pulled to the right, past the left end. */
        void onRightOverscroll(float deltaX, float maxTranslation);
    }

    private View page;
    private SwipeListener swipeListener;
    private boolean thirdPageEnabled = true;
    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX, downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public OverscrollPager(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system's minimum fling speed, so only a decided flick counts as a fling.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setupPages(ViewGroup content) {
        // Any earlier page is removed, so the pager always holds exactly one child.
        removeAllViews();
        page = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThirdPageEnabled(boolean enabled) {
        thirdPageEnabled = enabled;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A drag starts only past the touch slop and when horizontal motion is more than
                // twice the vertical. For example, with a slop below 40 px, dx 40 and dy 15 passes
                // (40 > 30), while dy 25 fails.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    dragging = true;
                }
                trackVelocity(ev);
                break;
        }
        // Returning true steals the rest of the gesture from the children, which then receive a
        // cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (page == null) {
            return false;
        }
        trackVelocity(ev);
        // The offset is measured from the down position saved in onInterceptTouchEvent, which sees
        // every down event.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture, so later moves arrive here when no child handled the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                page.setTranslationX(limit(dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; the tracker is recycled right after, and
                // trackVelocity obtains a new one on the next event.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // A cancel always snaps back; only an up can complete the swipe.
                release(limit(dx), velocity, ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
        }
        return true;
    }

    private float limit(float dx) {
        float max = getWidth();
        // Without the third page the page cannot be pulled to the left at all.
        float minTranslation = thirdPageEnabled ? -max : 0;
        // Clamps to the range from the minimum to the width. With width 1080, dx 1300 gives 1080,
        // and dx -200 gives -200 with the third page or 0 without it.
        return Math.max(minTranslation, Math.min(max, dx));
    }

    private void release(float translation, float velocity, boolean up) {
        float max = getWidth();
        // Counts as past when the offset exceeds a third of the width, or on a fast fling in the
        // drag's direction. With width 900, an offset of 320 passes (over 300), while an offset of
        // 100 passes only with a fast rightward flick.
        boolean past = Math.abs(translation) > max / 3 || (Math.abs(velocity) > minFlingVelocity && Math.signum(velocity) == Math.signum(translation));
        // An offset of 0 has no direction and is excluded; without a listener the page always
        // slides back.
        if (up && past && swipeListener != null && translation != 0) {
            // Slides the page fully off in the drag direction; the listener is told at once, not
            // when the 150 ms animation ends.
            page.animate().translationX(translation > 0 ? max : -max).setDuration(150).start();
            // A negative offset is a pull to the left, reported as a left overscroll.
            if (translation < 0) {
                swipeListener.onLeftOverscroll(translation, max);
            } else {
                swipeListener.onRightOverscroll(translation, max);
            }
        } else {
            // Returns to the resting position over 200 ms.
            page.animate().translationX(0).setDuration(200).start();
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }
}
