/*
 * Splits a RecyclerView list of apps into two sections by isLocked and draws a header above each,
 * using hard-coded English titles. getItemOffsets reserves headerHeight above position 0, and
 * headerHeight plus extraTopSpace above every later item whose isLocked differs from the previous
 * one. onDraw runs the same test on the visible children: position 0 gets drawHeader, and every
 * later group start gets drawHeaderWithDivider. That method also draws a horizontal line when the
 * new group is the unlocked one. The apps list is indexed by layout position, so it must match the
 * adapter's items in order and size.
 */
package com.jalvavo.newcleaner.applock.module.launch.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;

import java.util.List;

public class SuggestedAppsHeaderDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int headerHeight;
    private static int backgroundColor = Color.parseColor("#FFF9FDFF");
    private static int textColor = Color.parseColor("#FFC9C9C9");
    private static int titleTextSize;
    private static int textPaddingLeft;
    /**
     * Horizontal inset, in pixels, applied to both ends of the divider line.
     */
    private static int dividerInset;
    /**
     * Extra gap above headers after the first; at density 2.0 and default font scale, a later
     * header gets 120 + 60 = 180 px.
     */
    private static int extraTopSpace;
    private Paint paint;
    private Rect textBounds;

    private List<AppInfo> apps;

    public SuggestedAppsHeaderDecoration(Context context, List<AppInfo> apps){
        this.context = context;
        this.apps = apps;
        paint = new Paint();
        textBounds = new Rect();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        textPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        dividerInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 31, context.getResources().getDisplayMetrics());
        extraTopSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics());
        paint.setTextSize(titleTextSize);
        paint.setAntiAlias(true);
    }

    // Reserves header space above the first item of each group.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A negative layout position (no adapter position) skips the item, leaving outRect as the
        // superclass set it.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (position >= 0) {
            if (position == 0) {
                // The first header gets no extra space, because nothing sits above it to separate.
                outRect.set(0, headerHeight, 0, 0);
            } else {
                if (apps.get(position).isLocked() != apps.get(position - 1).isLocked()) {
                    outRect.set(0, headerHeight + extraTopSpace, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    // Draws the group headers.
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only attached children are visited, so a header is drawn only while its group's first
        // item is on screen.
        for(int i = 0; i < childCount; i++){
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if(position >= 0){
                if(position == 0){
                    drawHeader(c, left, right, view, params, position);
                } else {
                    if (apps.get(position).isLocked() != apps.get(position - 1).isLocked()){
                        // Both header kinds paint the same band and title; this one differs only
                        // by the optional divider.
                        drawHeaderWithDivider(c, left, right, view, params, position);
                    }
                }
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, View view, RecyclerView.LayoutParams params, int position) {
        paint.setColor(backgroundColor);
        // The band covers only headerHeight directly above the child's top margin.
        c.drawRect(left, view.getTop() - params.topMargin - headerHeight, right, view.getTop() - params.topMargin, paint);

        // The title follows the item below the header: the suggested title by default, the other
        // one when that item is not locked.
        String text = "Apps suggested to lock";
        if(!apps.get(position).isLocked()){
            text = "All other apps";
        }

        paint.setColor(textColor);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        c.drawText(text, view.getPaddingLeft() + textPaddingLeft,
                view.getTop() - params.topMargin - (headerHeight / 2 - textBounds.height() / 2),paint);
    }

    private void drawHeaderWithDivider(Canvas c, int left, int right, View view, RecyclerView.LayoutParams params, int position) {
        paint.setColor(backgroundColor);
        // Painted like drawHeader, so any extraTopSpace above the band stays unpainted.
        c.drawRect(left, view.getTop() - params.topMargin - headerHeight, right, view.getTop() - params.topMargin, paint);

        String text = "Apps suggested to lock";
        if(!apps.get(position).isLocked()){
            // The divider appears only when the group starting here is not locked; a locked group
            // starting after position 0 gets a band and title with no line.
            paint.setColor(textColor);
            // The line's y is the child's top minus headerHeight, without subtracting topMargin,
            // and it runs from left + dividerInset to right - dividerInset.
            c.drawLine(left + dividerInset, view.getTop() - headerHeight, right - dividerInset, view.getTop() - headerHeight, paint);
            text = "All other apps";
        }

        paint.setColor(textColor);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline is placed as in drawHeader, which centres the text vertically in the band.
        c.drawText(text, view.getPaddingLeft() + textPaddingLeft,
                view.getTop() - params.topMargin - (headerHeight / 2 - textBounds.height() / 2),paint);
    }
}
