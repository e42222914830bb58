/*
 * Draws a spinner of two concentric circles, each carrying one dot, moved by the shared angle
 * field. start() replaces any running ValueAnimator with a repeating 0 to 360 one whose listener
 * writes angle and requests a redraw only while the attach listener reports the view attached.
 * onDraw reads angle to rotate both dots. stop() cancels and drops the animator, and the next
 * start() resumes from the angle last reached.
 */
package com.jalvavo.newcleaner.UI.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalvavo.basemodule.util.UiUtils;

public class CommonProcessingView extends View {
    /**
     * Dot radius, also subtracted from half the view size so the outer dot stays inside the view's
     * bounds.
     */
    private final int dotRadius = dpToPx(8);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * SRC mode makes the translucent outer dot replace the ring pixels beneath it instead of
     * blending with them.
     */
    private final PorterDuffXfermode xfermode;
    private final int strokeWidth = dpToPx(2);

    public CommonProcessingView(Context context) {
        this(context, null);
    }


    public CommonProcessingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(strokeWidth);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

        // Renders into a software layer, which the SRC transfer mode of the outer dot is applied
        // against.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
    }

    private int angle;
    /**
     * Written only by the attach listener; while false the animator still updates angle but no
     * redraw is requested.
     */
    private boolean attached = false;
    private ValueAnimator animator;

    public void start() {

        // Cancels any running animator first, so two animators never write angle at once.
        stop();
        // Each cycle runs from 0 to 360 in 2500 ms; the first one resumes from the current angle.
        int startAngle = angle % 360;
        animator = ValueAnimator.ofInt(0, 360).setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                angle = (Integer) anim.getAnimatedValue();
                if (attached) {
                    invalidate();
                }
            }
        });
        animator.start();
        // Seeks into the first cycle: a stored angle of 180 gives 180 * 2500 / 360 = 1250 ms.
        animator.setCurrentPlayTime(startAngle * 2500L / 360);
    }

    public void stop() {
        UiUtils.cancelAnimator(animator);
        animator = null;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 8 dp gives 22 + 0.5 = 22.5, truncated to 22.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);

        canvas.save();
        canvas.translate(width / 2, height / 2);

        paint.setXfermode(null);
        paint.setAlpha(0x78);
        paint.setStyle(Paint.Style.STROKE);
        float outerRadius = size / 2 - dotRadius;
        canvas.drawCircle(0, 0, outerRadius, paint);
        paint.setAlpha(255);
        // The inner ring sits a further 92/322 of the half size inward: for size 644 and dotRadius
        // 22, the outer radius is 322 - 22 = 300 and the inner radius is 322 - (22 + 92) = 208.
        float innerRadius = size / 2 - (dotRadius + size / 2 / 322f * 92);
        canvas.drawCircle(0, 0, innerRadius, paint);

        canvas.restore();

        canvas.save();
        canvas.translate(width / 2, height / 2);
        // The outer dot starts at the top of the outer ring, rotated clockwise by angle.
        canvas.rotate(angle);
        paint.setAlpha(0x78);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        canvas.drawCircle(0, -outerRadius, dotRadius, paint);

        // Undoes the first rotation and adds a further -2 * angle, so the inner dot turns
        // counter-clockwise at twice the outer dot's speed.
        canvas.rotate(-angle * 3);
        paint.setAlpha(255);
        paint.setXfermode(null);
        canvas.drawCircle(0, -innerRadius, dotRadius, paint);
        canvas.restore();
    }

}
