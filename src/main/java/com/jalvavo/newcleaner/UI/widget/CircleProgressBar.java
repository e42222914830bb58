/*
 * Draws a full-circle track, then an arc from the top that sweeps 3.6 degrees per percent, with
 * the percentage centred inside. setProgress clamps the value and redraws.
 */
package com.jalvavo.newcleaner.UI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100) and shows it as a percentage.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are dp times the display density: at density 2 the strokes are 8 px and the text
        // is 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so setProgress(150) shows 100% and setProgress(-5)
        // shows 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by the full stroke width leaves
        // half a stroke of margin inside the view.
        float inset = progressPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is the top; progress 25 sweeps 90 degrees and ends at three o'clock.
        canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the digits sit centred vertically.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
