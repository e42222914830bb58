/*
 * Adjusts how nested flings move the app bar. onNestedPreScroll records whether the last scroll
 * went down, and onNestedFling flips the fling's sign to match that direction. For a fling toward
 * the top of a RecyclerView, the consumed flag given to the base behavior is taken from the first
 * visible item's adapter position. The flag is therefore only right after at least one pre-scroll
 * has been seen.
 */
package com.jalvavo.newcleaner.applock.module.launch.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Adapter position above which an upward fling is reported to the base behavior as consumed.
     */
    private static final int FLING_POSITION_LIMIT = 3;
    /**
     * Direction of the latest nested pre-scroll, set in onNestedPreScroll and read by the next
     * fling.
     */
    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                     AppBarLayout abl, View target, float velocityX, float velocityY,
                     boolean consumed) {
        boolean topEdge = consumed;

        // align the fling direction with the last scroll direction
        if ((velocityY > 0 && !scrollingDown)
                || (velocityY < 0 && scrollingDown)) {
            // Example: last pre-scroll had dy = 12, so scrollingDown is true; a fling with
            // velocityY = -800 becomes 800.
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Example: first visible item at adapter position 5 gives true, position 2 gives
            // false; in every other case the caller's consumed value is kept.
            topEdge = childAdapterPosition > FLING_POSITION_LIMIT;
        }
        return super.onNestedFling(coordinatorLayout, abl, target, velocityX,
                velocityY, topEdge);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout abl, View target, int dx, int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy,
                consumed);
        // dy of 0 counts as not scrolling down.
        scrollingDown = dy > 0;
    }
}
