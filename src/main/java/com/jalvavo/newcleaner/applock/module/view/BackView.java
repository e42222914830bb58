/*
 * Title bar built entirely in code: a 48dp square back icon on the left, an 18sp title laid out to
 * its right, and an empty LinearLayout at the right edge that callers fill through
 * getTitleRightWrapper. The getters hand out the child views so each screen sets text, icons and
 * clicks itself. setShowPadding adds the status bar height as top padding.
 */
package com.jalvavo.newcleaner.applock.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;

/**
 * Title bar of the app lock screens: back icon, title, and a right-hand slot.
 */
public class BackView extends RelativeLayout {

    private final ImageView backIcon;
    private final TextView titleView;
    private final LinearLayout rightWrapper;

    public BackView(Context context) {
        this(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = dp(48);
        backIcon = new ImageView(context);
        // The id lets the title anchor RIGHT_OF this icon.
        backIcon.setId(R.id.back_view_icon);
        backIcon.setImageResource(R.drawable.applock_ic_back);
        backIcon.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.addRule(CENTER_VERTICAL);
        addView(backIcon, iconParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        titleParams.addRule(RIGHT_OF, R.id.back_view_icon);
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleView, titleParams);

        rightWrapper = new LinearLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightWrapper, rightParams);
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 1.5 is 67.5,
        // plus 0.5 is 68.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitleBackClickedListener(View.OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBackIconVisible(int visibility) {
        backIcon.setVisibility(visibility);
    }

    public ImageView getBackIconView() {
        return backIcon;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public LinearLayout getTitleRightWrapper() {
        return rightWrapper;
    }

    /** Leaves room for the status bar above the title. */
    public void setShowPadding(boolean show) {
        int top = 0;
        if (show) {
            // status_bar_height is looked up by name in the android package; if it is not found
            // the id is 0 and the padding stays 0. Left, right and bottom padding are kept.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
