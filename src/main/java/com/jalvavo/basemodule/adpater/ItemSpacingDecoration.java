/*
 * Gives every item of a RecyclerView, the last one included, a fixed bottom gap of spacing pixels
 * and no other offsets.
 */
package com.jalvavo.basemodule.adpater;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

//复写了系统的RecyclerView.ItemDecoration
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The sides are set after the super call, so only the bottom gap applies.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = 0;
        outRect.right = 0;
        outRect.top = 0;
        outRect.bottom = spacing;
    }
}
