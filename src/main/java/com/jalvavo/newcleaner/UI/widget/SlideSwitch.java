/*
 * Draws an on/off switch as a rounded track with a thumb that can be dragged or tapped, and
 * reports each change to an optional SlideListener. Colors, paddings, shadow offset and the
 * starting state come from styled attributes read in the constructor. Each onMeasure calls
 * initLayout, which derives the track rectangle and the thumb's travel range from minX to maxX
 * from the measured size, and snaps the thumb to the end that matches open. onTouchEvent moves
 * thumbX while dragging and on release passes a target state to animateSwitch, which slides the
 * thumb and only then updates open, anchorX and the listener. onDraw paints the track, then the
 * thumb, from thumbX and open, so the colors switch when the animation ends.
 */
package com.jalvavo.newcleaner.UI.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalvavo.basemodule.util.UiUtils;
import com.jalvavo.newcleaner.R;

public class SlideSwitch extends View {

    /**
     * Told after the state changes, either at the end of animateSwitch or at once from setState.
     */
    public interface SlideListener {
        void onSlideOpen();

        void onSlideClose();
    }

    public static final int STATE_CHECKED = 1;
    private final static int DEFAULT_THUMB_MARGIN = 6;
    private final static int DEFAULT_COLOR = Color.parseColor("#ff00ee00");
    private final static int ANIMATION_DURATION = 300;
    int viewWidth;
    int viewHeight;
    private Rect trackRect;
    private RectF trackRectF;
    private RectF thumbRectF;
    private Rect thumbRect;
    /**
     * touchDownX is the raw X at press, and a drag is measured from anchorX, the thumb's resting
     * position. anchorX is updated on release and when an animation ends.
     */
    private int touchDownX;
    private int touchX;
    private int thumbX;
    private int maxX;
    private int minX;
    private int anchorX = 6;
    private int dragDistance = 0;
    private int trackAlpha;
    private boolean slideable = true; // 是否可滑动, 默认可滑动
    private boolean initialOpen = false; // 初始时状态
    private int horizontalPadding = 4;
    private int verticalPadding = 6;
    private int shadowOffset = 3;
    private SlideListener slideListener = null;
    private Paint trackPaint = new Paint();
    private Paint thumbPaint;
    private int openTrackColor;
    private int closeTrackColor;
    private int openThumbColor;
    private int closeThumbColor;
    private int openShadowColor;
    private int closeShadowColor;
    private int slideMode;
    private boolean open;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);

        // Every unset color falls back to DEFAULT_COLOR, and the padding and shadow defaults are
        // given in dp and converted to pixels.
        TypedArray xattets = context.obtainStyledAttributes(attrs, R.styleable.Base_Slide_Switch);
        openTrackColor = xattets.getColor(R.styleable.Base_Slide_Switch_sliderSwitchOpenTrackColor, DEFAULT_COLOR);
        closeTrackColor = xattets.getColor(R.styleable.Base_Slide_Switch_sliderSwitchCloseTrackColor, DEFAULT_COLOR);
        openThumbColor = xattets.getColor(R.styleable.Base_Slide_Switch_sliderSwitchOpenThumbColor, DEFAULT_COLOR);
        closeThumbColor = xattets.getColor(R.styleable.Base_Slide_Switch_sliderSwitchCloseThumbColor, DEFAULT_COLOR);
        openShadowColor = xattets.getColor(R.styleable.Base_Slide_Switch_sliderSwitchOpenShadowColor, DEFAULT_COLOR);
        closeShadowColor = xattets.getColor(R.styleable.Base_Slide_Switch_sliderSwitchCloseShadowColor, DEFAULT_COLOR);
        horizontalPadding = xattets.getDimensionPixelOffset(R.styleable.Base_Slide_Switch_sliderSwitchTrackHorizontalPadding,(int)UiUtils.dpToPx(getResources(),4));
        verticalPadding = xattets.getDimensionPixelOffset(R.styleable.Base_Slide_Switch_sliderSwitchTrackVerticalPadding, (int)UiUtils.dpToPx(getResources(), 6));
        shadowOffset = xattets.getDimensionPixelOffset(R.styleable.Base_Slide_Switch_sliderSwitchShadowOffset, (int)UiUtils.dpToPx(getResources(), 3));

        // Starting state; initLayout places the thumb from it once the view is measured.
        open = xattets.getBoolean(R.styleable.Base_Slide_Switch_sliderSwitchIsOpen, false);
        slideMode = xattets.getInt(R.styleable.Base_Slide_Switch_sliderSwitchStyle, 1);
        if(xattets.hasValue(R.styleable.Base_Slide_Switch_sliderSwitcherInitialUIOpened)){
             initialOpen= xattets.getBoolean(R.styleable.Base_Slide_Switch_sliderSwitcherInitialUIOpened,true);
         }


        // A TypedArray must be recycled once its values are read.
        xattets.recycle();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initLayout();
    }

    public void initLayout() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // track
        trackRectF = new RectF();
        // The track is inset by the paddings on each side, e.g. a 120x60 view with paddings 8 and
        // 6 gives a track from (8,6) to (112,54).
        trackRect = new Rect(horizontalPadding, verticalPadding, viewWidth - horizontalPadding, viewHeight - verticalPadding);

        // thumb
        thumbRectF = new RectF();
        thumbRect = new Rect();

        minX = horizontalPadding;
        // The thumb is viewHeight - 2*shadowOffset wide, so maxX keeps its right edge at the right
        // padding. With width 120, height 60, padding 8 and shadow 6, the thumb is 48 wide, minX
        // is 8 and maxX is 64.
        maxX = viewWidth - horizontalPadding - (viewHeight - shadowOffset * 2);

        // 设置初始状态
        if (open) {
            // 打开时放在最右边
            thumbX = maxX;
            trackAlpha = 255;
        } else {
            thumbX = minX;
            trackAlpha = 0;
        }

        // A later drag starts from this position.
        anchorX = thumbX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTrack(canvas);
        drawThumb(canvas);
    }

    private void drawTrack(Canvas canvas) {

        int r;
        // Half the track height as the corner radius gives the track round ends.
        r = trackRect.height() / 2;
        trackRectF.set(trackRect);

         if (open) {
            trackPaint.setColor(openTrackColor);
        } else {
             trackPaint.setColor(closeTrackColor);
         }
        canvas.drawRoundRect(trackRectF, r, r, trackPaint);

    }

    /**
     * Takes a resolved color value, not a resource id. It is used the next time the view draws in
     * the closed state.
     */
    public void setCloseBackgroundColor(@ColorInt int colorId) {
        closeTrackColor = colorId;
    }

    private void drawThumb(Canvas canvas) {
        // thumbX is the thumb's left edge. Vertically the thumb runs from shadowOffset above the
        // track's top to shadowOffset above the view's bottom.
        thumbRect.set(thumbX, trackRect.top - shadowOffset, thumbX + viewHeight - 2 * shadowOffset, viewHeight - shadowOffset);
        thumbRectF.set(thumbRect);

        if (open) {
            thumbPaint.setColor(openThumbColor);
            thumbPaint.setShadowLayer(2f, 2f, 2f, openShadowColor);

        } else {

            thumbPaint.setColor(closeThumbColor);
            thumbPaint.setShadowLayer(2f, 2f, 2f, closeShadowColor);
        }

        canvas.drawRoundRect(thumbRectF, 1.6843176E7F, 1.6843176E7F, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When sliding is off, touches go to the default View handling instead.
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is used, so the drag distance does not depend on the view's own
                // position.
                touchDownX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getRawX();
                dragDistance = touchX - touchDownX;
                // The thumb follows the finger from where it rested, clamped to the travel range:
                // anchor 8 plus a 30 px drag gives 38, and a 100 px drag stops at maxX.
                int newX = dragDistance + anchorX;
                if (newX > maxX) {
                    newX = maxX;
                }
                if (newX < minX) {
                    newX = minX;
                }
                if (newX >= minX && newX <= maxX) {
                    thumbX = newX;
                    trackAlpha = (int) ((255f * thumbX / maxX));
                    refreshView();
                }
                break;
            case MotionEvent.ACTION_UP:
                int delX = (int) (event.getRawX() - touchDownX);
                // On release, the thumb's position decides the state: past half of maxX counts as
                // open, so with maxX 64 a thumb at 40 opens.
                anchorX = thumbX;

                boolean isOpen = anchorX > maxX / 2;
                // A move under 3 px counts as a tap and flips that result, so tapping a closed
                // switch with its thumb at minX opens it.
                if (Math.abs(delX) < 3) {
                    isOpen = !isOpen;
                }
                animateSwitch(isOpen);
                break;
        }

        // Consuming every event, including the down, keeps the move and up events coming to this
        // view.
        return true;
    }

    /**
     * 判断是否在主线程，是则调用 invalidate() 重绘，否则使使用 postInvalidate()
     */
    private void refreshView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Animates thumbX from wherever it is to the chosen end over ANIMATION_DURATION ms. open,
     * anchorX and the listener change only in onAnimationEnd, so isOpen reports the old state
     * while the thumb is moving.
     */
    public void animateSwitch(final boolean open) {
        ValueAnimator switchAnimator = ValueAnimator.ofInt(this.thumbX, open ? maxX : minX);
        switchAnimator.setDuration(ANIMATION_DURATION);
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        switchAnimator.setInterpolator(interpolator);
        switchAnimator.start();
        switchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SlideSwitch.this.thumbX = (Integer) animation.getAnimatedValue();
                SlideSwitch.this.trackAlpha = (int) ((255f * SlideSwitch.this.thumbX / SlideSwitch.this.maxX));
                refreshView();
            }
        });
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (open) {
                    SlideSwitch.this.open = true;
                    if (slideListener != null) {
                        slideListener.onSlideOpen();
                    }
                    anchorX = maxX;
                } else {
                    SlideSwitch.this.open = false;
                    if (slideListener != null) {
                        slideListener.onSlideClose();
                    }
                    anchorX = minX;
                }
            }
        });
    }

    /**
     * Jumps without animation: re-running initLayout moves the thumb and the anchor to the end
     * that matches state. The listener is told even if the state did not change. initLayout reads
     * the measured size, so before the first measure the positions are computed from zero and are
     * set again by the next onMeasure.
     */
    public void setState(boolean state) {
        open = state;
        initLayout();
        refreshView();
        if (slideListener != null) {
            if (state)
                slideListener.onSlideOpen();
            else
                slideListener.onSlideClose();
        }
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * 设置是否可滑动
     */
    public void setSlideable(boolean aBoolean) {
        this.slideable = aBoolean;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Reads back the Bundle built by onSaveInstanceState. open is restored here, and the thumb
        // is placed from it the next time initLayout runs.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            open = bundle.getBoolean("isOpen");
            // The View's own state was wrapped under this key and must be passed to super
            // unwrapped.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superData = super.onSaveInstanceState();
        // Wraps the superclass state together with open so both survive together.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superData);
        bundle.putBoolean("isOpen", open);
        return bundle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Software rendering lets the thumb's setShadowLayer shadow be drawn, since
        // hardware-accelerated canvases do not render shadow layers on shapes on many Android
        // versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
}
