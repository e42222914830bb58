/*
 * Draws a filled circle with an outline, the TextView's own text over it, and a progress arc on
 * top. One Runnable drives the animation. start resets progress and posts it. Each run moves
 * progress one step, tells the listener, redraws and reposts itself. A step that leaves 0..100 is
 * clamped back and posts nothing more, and stop only removes the pending run, leaving progress
 * where it was.
 */
package com.jalvavo.newcleaner.UI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A text in a filled circle with a progress arc around it. start() runs the arc over timeMillis,
 * in 100 steps, reporting each step's progress (0 to 100) to the listener.
 */
public class CircleTextProgressbar extends AppCompatTextView {

    public enum ProgressType {
        /** The arc grows from 0 to 100. */
        COUNT,
        /** The arc shrinks from 100 to 0. */
        COUNT_BACK
    }

    public interface OnProgressListener {
        void onProgress(int what, int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int outLineColor = Color.BLACK;
    /**
     * Outline width in raw pixels; it does not scale with density.
     */
    private final int outLineWidth = 2;
    private int inCircleColor = Color.TRANSPARENT;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private int progress = 100;
    private long timeMillis = 3000;
    private ProgressType progressType = ProgressType.COUNT_BACK;
    private OnProgressListener listener;
    private int listenerWhat;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy first keeps at most one step queued.
            removeCallbacks(this);
            if (progressType == ProgressType.COUNT) {
                progress++;
            } else {
                progress--;
            }
            // Example for COUNT: start sets 0, so the listener sees 1 through 100. The next run
            // reaches 101, is clamped back to 100 and stops. COUNT_BACK reports 99 down to 0 the
            // same way.
            if (progress >= 0 && progress <= 100) {
                if (listener != null) {
                    listener.onProgress(listenerWhat, progress);
                }
                invalidate();
                // The delay uses integer division: 3000 ms gives 30 ms per step, and anything
                // under 100 ms gives no delay at all.
                postDelayed(this, timeMillis / 100);
            } else {
                progress = Math.max(0, Math.min(100, progress));
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setTimeMillis(long millis) {
        timeMillis = millis;
    }

    /**
     * Each step reads the type, so a change during a run reverses direction at the next step.
     * start also uses it to pick the starting value.
     */
    public void setProgressType(ProgressType type) {
        progressType = type;
    }

    public void setProgressListener(int what, OnProgressListener progressListener) {
        listenerWhat = what;
        listener = progressListener;
    }

    /** Starts the run from its beginning (0 for COUNT, 100 for COUNT_BACK). */
    public void start() {
        // Removing the pending step first means a restart mid-run resets progress instead of
        // adding a second chain.
        stop();
        progress = progressType == ProgressType.COUNT ? 0 : 100;
        post(step);
    }

    public void stop() {
        removeCallbacks(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        // The fill is inset by the outline width, so the 2 px outline, centred at radius minus 1,
        // covers the band between the fill and the view's edge.
        canvas.drawCircle(cx, cy, radius - outLineWidth, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, radius - outLineWidth / 2f, paint);
        // The text is drawn here, over both circles and under the arc.
        super.onDraw(canvas);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float inset = progressLineWidth / 2f;
        // Insetting by half the progress stroke keeps the arc inside the view; it overlaps the
        // outline.
        arcRect.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, paint);
    }
}
