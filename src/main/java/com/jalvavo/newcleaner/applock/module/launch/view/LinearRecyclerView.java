/*
 * A RecyclerView that sets itself up the same way from every constructor. It uses a fixed size,
 * the default item animator and a vertical linear layout manager whose layout pass catches and
 * prints any exception instead of letting it propagate. Callers only need to attach an adapter.
 */
package com.jalvavo.newcleaner.applock.module.launch.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * recycler view
 */

public class LinearRecyclerView extends RecyclerView{
    public LinearRecyclerView(Context context) {
        super(context);
        initLayout();
    }

    public LinearRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public LinearRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout(){
        // Tells RecyclerView that adapter content changes do not change the view's own size.
        setHasFixedSize(true);
        setLayoutManager(new SafeLinearLayoutManager(getContext()));
        setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to its enclosing
     * LinearRecyclerView.
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            // If the base layout throws, the stack trace is printed and the pass simply ends,
            // which can leave children partly laid out until the next layout pass.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
