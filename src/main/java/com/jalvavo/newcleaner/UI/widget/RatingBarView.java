/*
 * Builds five star TextViews in the constructor. A tap colours the stars up to the tapped one
 * through setRating, then reports the count to the listener.
 */
package com.jalvavo.newcleaner.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars. Tapping the n-th star rates n and tells the listener.
 */
public class RatingBarView extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private static final int ON_COLOR = 0xFFFFB300;
    private static final int OFF_COLOR = 0xFFBDBDBD;

    public interface RatingListener {
        void onRating(int stars);
    }

    private RatingListener ratingListener;
    private int rating;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each click handler captures its own 1-based count, so the first star rates 1 and the
            // fifth rates 5.
            final int stars = i + 1;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            star.setTextColor(OFF_COLOR);
            // Padding is in raw pixels, not dp.
            star.setPadding(6, 0, 6, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colours are updated before the listener runs, so it sees the stars already
                    // lit.
                    setRating(stars);
                    if (ratingListener != null) {
                        ratingListener.onRating(stars);
                    }
                }
            });
            addView(star);
        }
    }

    public void setOnRatingListener(RatingListener listener) {
        ratingListener = listener;
    }

    /**
     * Lights the first rating stars and greys the rest, after clamping to 0..5: setRating(3)
     * lights stars 1 to 3, and setRating(0) greys all of them. Calling it directly does not notify
     * the listener.
     */
    public void setRating(int stars) {
        rating = Math.max(0, Math.min(STAR_COUNT, stars));
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? ON_COLOR : OFF_COLOR);
        }
    }
}
