package com.jalvavo.basemodule.adpater;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A LinearLayoutManager whose layout pass cannot crash the RecyclerView.
 */
public class SafeLinearLayoutManager  extends LinearLayoutManager {
    /**
     * Creates a vertical LinearLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * @param orientation Layout orientation. Should be {@link #HORIZONTAL} or {@link
     *                    #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Constructor used when layout manager is set in XML by RecyclerView attribute
     * "layoutManager". Defaults to vertical orientation.
     */
    public SafeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception is printed and dropped. The children then stay in whatever state the
        // failed pass left them in.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {//捕获布局异常，避免崩溃
            e.printStackTrace();
        }
    }
}
