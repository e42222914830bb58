/*
 * Splits a RecyclerView list of apps into two titled sections by the isInLockedGroup flag and
 * draws a header above each section. getItemOffsets reserves a 60dp gap above position 0 and above
 * every item whose flag differs from the item before it. onDraw runs the same test on the visible
 * children and paints a background band and title into that gap. The apps list is indexed by
 * layout position, so it must match the adapter's items in order and size.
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

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;

import java.util.List;

public class LockedAppsHeaderDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int headerHeight;
    /**
     * These colours and the sizes below are static, so each new instance recomputes the sizes from
     * its own Context and overwrites them for all instances.
     */
    private static int backgroundColor = Color.parseColor("#FFF9FDFF");
    private static int textColor = Color.parseColor("#FFC9C9C9");
    private static int titleTextSize;
    private static int textPaddingLeft;
    private static int largeTextSize;
    private Paint paint;
    private Rect textBounds;

    private List<AppInfo> apps;

    public LockedAppsHeaderDecoration(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        paint = new Paint();
        textBounds = new Rect();
        // Converts 60dp to pixels for the current display; at density 2.0 this gives 120 px.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        textPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        largeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 31, context.getResources().getDisplayMetrics());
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
                outRect.set(0, headerHeight, 0, 0);
            } else {
                // A header starts wherever the flag flips; for flags [true, true, false], only
                // positions 0 and 2 get a gap.
                if (apps.get(position).isInLockedGroup() != apps.get(position - 1).isInLockedGroup()) {
                    outRect.set(0, headerHeight, 0, 0);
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
        // Only attached children are visited, so headers are drawn just for groups whose first
        // item is on screen.
        for(int i = 0; i < childCount; i++){
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if(position >= 0){
                if(position == 0){
                    drawHeader(c, left, right, view, params, position);
                } else {
                    if (apps.get(position).isInLockedGroup() != apps.get(position - 1).isInLockedGroup()){
                        drawHeader(c, left, right, view, params, position);
                    }
                }
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, View view, RecyclerView.LayoutParams params, int position) {
        paint.setColor(backgroundColor);
        // The band fills exactly the gap reserved by getItemOffsets, from headerHeight above the
        // child's top margin down to that margin.
        c.drawRect(left, view.getTop() - params.topMargin - headerHeight, right, view.getTop() - params.topMargin, paint);

        // The title follows the item directly below the header: the locked title by default, the
        // other one when that item is not in the locked group.
        String text = context.getString(R.string.locked_apps);
        if(!apps.get(position).isInLockedGroup()){
            text = context.getString(R.string.applock_recommend_all_other_apps);
        }

        paint.setColor(textColor);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline sits (headerHeight/2 - textHeight/2) above the band's bottom, centring the
        // text; with a 120 px header and 30 px text, that is 45 px up.
        c.drawText(text, view.getPaddingLeft() + textPaddingLeft,
                view.getTop() - params.topMargin - (headerHeight / 2 - textBounds.height() / 2),paint);
    }

}
