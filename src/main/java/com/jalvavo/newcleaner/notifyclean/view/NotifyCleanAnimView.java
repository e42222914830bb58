/*
 * Plays a cleanup animation inside a custom RelativeLayout. Five item rows slide in from the left,
 * shrink, and drop onto a garbage icon whose lid opens and closes; the icon group then shakes and
 * a star appears, and the host is told through CleanAnimCallback.onAnimEnd. Attaching the view to
 * a window picks the path: animation type 1 builds every animator and runs the chained
 * AnimatorSet, while type 2 builds them and only shows the star. A later startDrop call lifts the
 * icon group while fading in the text and the ad container. If that container has a height, a
 * second lift carries the group away, shrinking and fading it, and then onAnimDismiss fires.
 */
package com.jalvavo.newcleaner.notifyclean.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.notifyclean.util.DensityUtil;

/**
 *通知栏清理帖子动画
 * */
public class NotifyCleanAnimView extends RelativeLayout {

    public static final int ITEM_SHOW_DURATION = 500;  //item 出来动画时间
    public static final int ITEM_DROP_DURATION = 300;   //均分动画时间
    public static final int THROW_DURATION = 500;  //甩帖子动画时间
    /**
     * The five rows moved by playAnimationSet; each gets a slide animator, a width animator and a
     * vertical drop animator.
     */
    RelativeLayout item1, item2, item3, item4, item5;
    RelativeLayout cleanerRoot;
    FrameLayout bottomLayout;
    View contentView;
    View descAfterClearView;
    ViewGroup adContainer;
    /**
     * Vertical translation in pixels at which each row's drop animator ends; all stay 0 until
     * computeItemEnds fills them, and that method treats an itemEnd1 of 0 as its not-yet-computed
     * flag.
     */
    int itemEnd1;
    int itemEnd2;
    int itemEnd3;
    int itemEnd4;
    int itemEnd5;

    /**
     * Receiver of the two end events; null is allowed and simply means nobody is told.
     */
    private CleanAnimCallback callback;

    public NotifyCleanAnimView(Context context) {
        super(context);
        initViews();
    }

    public NotifyCleanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Finds every child view and fixes the pivots and screen sizes the animators depend on; both
     * constructors run it, so each instance has these views before attachment triggers
     * buildAnimators.
     */
    void initViews() {
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // contentView is this view itself and the lookups below search the inflated children.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.activity_nt_cleaner_anim, this);
        cleanerRoot = (RelativeLayout) contentView.findViewById(R.id.cleaner_root);
        descAfterClearView = contentView.findViewById(R.id.cleaner_desc_after_clear_tv);
        garbageIv = (ImageView) contentView.findViewById(R.id.cleaner_garbage_iv);
        garbageLidIv = (ImageView) contentView.findViewById(R.id.cleaner_garbage_lid_iv);
        // Sets the pivot at the lid's right edge and 1.3 lid heights down, so the 0 to 150 degree
        // lid rotation swings it around a point below its right side rather than around its
        // center.
        garbageLidIv.setPivotX(getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_garbage_lid_w));
        garbageLidIv.setPivotY(getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_garbage_lid_h) * 1.3f);

        garbageStarIv = (ImageView) contentView.findViewById(R.id.cleaner_garbage_star_iv);

        adContainer = (ViewGroup) contentView.findViewById(team.ultraapp.cleaner.booster.master.R.id.adContainer);

        item1 = (RelativeLayout) contentView.findViewById(R.id.cleaner_item1);
        item2 = (RelativeLayout) contentView.findViewById(R.id.cleaner_item2);
        item3 = (RelativeLayout) contentView.findViewById(R.id.cleaner_item3);
        item4 = (RelativeLayout) contentView.findViewById(R.id.cleaner_item4);
        item5 = (RelativeLayout) contentView.findViewById(R.id.cleaner_item5);

        bottomLayout = (FrameLayout) contentView.findViewById(R.id.cleaner_bottom_fl);
        // Shake rotations of the bottom frame turn about the horizontal center of the screen, at a
        // height given by the distance-from-bottom dimension.
        bottomLayout.setPivotX(getResources().getDisplayMetrics().widthPixels / 2);
        bottomLayout.setPivotY(getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_garbage_distance_from_bm));

        // Instance field initializers run right after the superclass constructor and before
        // initViews, so the zero defaults declared further down do not overwrite what is stored
        // here.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Distance the drop animator lifts the bottom group: half the screen height minus a
        // dimension; for example, a 1920-pixel-high screen and a 160-pixel dimension give 800.
        garbageTranslateY = screenHeight / 2 - getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_garbage_translateY);
    }

    ImageView garbageIv;
    ImageView garbageLidIv;
    ImageView garbageStarIv;

    /**
     * Per-row animators, recreated on every buildAnimators call; the width ones shrink a row, and
     * the translate ones drop it to its end offset.
     */
    ValueAnimator item1WidthAnimator;
    ValueAnimator item1TranslateAnimator;
    ValueAnimator item2WidthAnimator;
    ValueAnimator item2TranslateAnimator;
    ValueAnimator item3WidthAnimator;
    ValueAnimator item3TranslateAnimator;
    ValueAnimator item4WidthAnimator;
    ValueAnimator item4TranslateAnimator;
    ValueAnimator item5WidthAnimator;
    ValueAnimator item5TranslateAnimator;

    ValueAnimator item1SlideAnimator;
    ValueAnimator item2SlideAnimator;
    ValueAnimator item3SlideAnimator;
    ValueAnimator item4SlideAnimator;
    ValueAnimator item5SlideAnimator;

    /**
     * finishAnimator only adds a timed tail after the shake, and its end reports onAnimEnd;
     * dropAnimator is the first lift, started by startDrop.
     */
    ValueAnimator finishAnimator;
    ValueAnimator dropAnimator;
    ValueAnimator lidOpenAnimator;
    ValueAnimator lidCloseAnimator;
    ValueAnimator shakeAnimator;

    /**
     * Recreates every animator from current resources and the values initViews stored; it must run
     * before the set is played and before startDrop, whose dropAnimator stays null otherwise.
     */
    void buildAnimators() {
        int maxW = getResources().getDisplayMetrics().widthPixels;

        computeItemEnds();
        // Full row width is the screen width less the side margin on both sides; minW is the width
        // the rows shrink to.
        maxW = maxW - getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_ml) * 2;
        final int minW = getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_50DP);

        garbageLidIv.getLocationOnScreen(lidLocation); //获取垃圾桶盖的位置

        // Keyframes are spaced evenly over the animation's progress, so repeating maxW holds the
        // full width. Row 1 keeps it for four of five segments and shrinks only in the last; rows
        // 2 to 5 get three, two, one and no holding segments, so higher-numbered rows start
        // shrinking sooner.
        item1WidthAnimator = ValueAnimator.ofInt(maxW, maxW, maxW, maxW, maxW, minW);

        // Copies maxW for the listeners, since maxW was reassigned and anonymous classes can only
        // capture effectively final locals.
        final int finalMaxW = maxW;
        item1WidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = item1.getLayoutParams();
                params.width = value;
                item1.setLayoutParams(params);

                // Maps width to background opacity: full width gives opaque white and minW gives
                // full transparency; with maxW 1000 and minW 150, a width of 575 gives 0.5 and an
                // alpha of 127.
                float alpha = (float) (value - minW) / (finalMaxW - minW);
                item1.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));

                // Raises the row above its siblings on every frame, so the row being resized is
                // drawn on top while it shrinks.
                item1.bringToFront();
            }
        });
        // Accelerating fall from the row's resting position to its computed end offset.
        item1TranslateAnimator = ValueAnimator.ofInt(0, itemEnd1);
        item1TranslateAnimator.setInterpolator(new AccelerateInterpolator());
        item1TranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                item1.setTranslationY(value);
            }
        });

        // Same pattern as row 1 with one fewer holding keyframe; the alpha formula shares
        // finalMaxW and minW.
        item2WidthAnimator = ValueAnimator.ofInt(maxW, maxW, maxW, maxW, minW);
        item2WidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = item2.getLayoutParams();
                params.width = value;
                item2.setLayoutParams(params);

                float alpha = (float) (value - minW) / (finalMaxW - minW);
                item2.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));

                item2.bringToFront();
            }
        });
        item2TranslateAnimator = ValueAnimator.ofInt(0, itemEnd2);
        item2TranslateAnimator.setInterpolator(new AccelerateInterpolator());
        item2TranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                item2.setTranslationY(value);
            }
        });

        item3WidthAnimator = ValueAnimator.ofInt(maxW, maxW, maxW, minW);
        item3WidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = item3.getLayoutParams();
                params.width = value;
                item3.setLayoutParams(params);

                float alpha = (float) (value - minW) / (finalMaxW - minW);
                item3.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));

                item3.bringToFront();
            }
        });
        item3TranslateAnimator = ValueAnimator.ofInt(0, itemEnd3);
        item3TranslateAnimator.setInterpolator(new AccelerateInterpolator());
        item3TranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                item3.setTranslationY(value);
            }
        });

        item4WidthAnimator = ValueAnimator.ofInt(maxW, maxW, minW);
        item4WidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = item4.getLayoutParams();
                params.width = value;
                item4.setLayoutParams(params);

                float alpha = (float) (value - minW) / (finalMaxW - minW);
                item4.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));

                item4.bringToFront();
            }
        });
        item4TranslateAnimator = ValueAnimator.ofInt(0, itemEnd4);
        item4TranslateAnimator.setInterpolator(new AccelerateInterpolator());
        item4TranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                item4.setTranslationY(value);
            }
        });

        // Row 5 has only the two end values, so it shrinks through its whole width animation.
        item5WidthAnimator = ValueAnimator.ofInt(maxW, minW);
        item5WidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = item5.getLayoutParams();
                params.width = value;
                item5.setLayoutParams(params);

                float alpha = (float) (value - minW) / (finalMaxW - minW);
                item5.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));

                item5.bringToFront();
            }
        });
        item5TranslateAnimator = ValueAnimator.ofInt(0, itemEnd5);
        item5TranslateAnimator.setInterpolator(new AccelerateInterpolator());
        item5TranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();

                LogUtils.i("notify_box","dropVValueAnimator5 value " + value);
                item5.setTranslationY(value);
            }
        });
        // Lid angles are int degrees applied as rotation about the pivot set in initViews; the
        // close animator retraces the same range backwards.
        lidOpenAnimator = ValueAnimator.ofInt(0, 150);
        lidOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                garbageLidIv.setRotation(value);
            }
        });
        lidCloseAnimator = ValueAnimator.ofInt(150, 0);
        lidCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                garbageLidIv.setRotation(value);
            }
        });
        // Rocks the bottom frame to -30 degrees, back to 0, to 30 and back to 0 in even quarters
        // of its progress; no duration is set, so it uses the ValueAnimator default.
        shakeAnimator = ValueAnimator.ofInt(0, -30, 0, 30, 0);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                bottomLayout.setRotation(value);
            }
        });
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {   //抖动动画结束
                // The star becomes visible only once the shake ends, which is also when
                // finishAnimator starts.
                garbageStarIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Each row starts 1.0 to 1.5 screen widths off the left edge (row 1 to row 5) and heads
        // past 0 toward 50. Values above 0 are clamped, so the row settles at 0 slightly before
        // the animator ends; on a 1080-pixel screen, row 1 runs from -1080 and rests for the last
        // 50 of its 1130 pixels.
        item1SlideAnimator = ValueAnimator.ofInt((int) (-screenWidth * 1f), 50);
        item1SlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sets the row visible on each frame, so it appears from the first update of its
                // slide.
                item1.setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                value = value > 0 ? 0 : value;
                item1.setTranslationX(value);
            }
        });
        item2SlideAnimator = ValueAnimator.ofInt((int) (-screenWidth * 1.2f), 50);
        item2SlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item2.setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                value = value > 0 ? 0 : value;
                item2.setTranslationX(value);
            }
        });
        item3SlideAnimator = ValueAnimator.ofInt((int) (-screenWidth * 1.3f), 50);
        item3SlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item3.setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                value = value > 0 ? 0 : value;
                item3.setTranslationX(value);
            }
        });
        item4SlideAnimator = ValueAnimator.ofInt((int) (-screenWidth * 1.4f), 50);
        item4SlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item4.setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                value = value > 0 ? 0 : value;
                item4.setTranslationX(value);
            }
        });
        item5SlideAnimator = ValueAnimator.ofInt((int) (-screenWidth * 1.5f), 50);
        item5SlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item5.setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                value = value > 0 ? 0 : value;
                item5.setTranslationX(value);
            }
        });

        // The animated 0 to 100 value has no listener; only the end matters, closing the set and
        // reporting onAnimEnd.
        finishAnimator = ValueAnimator.ofInt(0, 100);
        finishAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                notifyAnimEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // First lift, from 0 to garbageTranslateY: the bottom group, star and text move up by the
        // value, while the ad container sits at screenHeight minus the value and so rises from
        // below as the group rises.
        dropAnimator = ValueAnimator.ofInt(0, garbageTranslateY);
        dropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (int) animation.getAnimatedValue();

                bottomLayout.setTranslationY(-value);
                garbageStarIv.setTranslationY(-value);
                descAfterClearView.setTranslationY(-value);
                adContainer.setTranslationY(screenHeight - value);

                // Fades the backdrop and raises the text and ad opacity in step with the lift.
                setAnimViewAlpha(value);
            }
        });

        dropAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The second lift runs only when the ad container has a height above zero;
                // otherwise the group stays raised and onAnimDismiss is never sent.
                if (adContainer.getHeight() > 0) {
                    Rect rect = new Rect();
                    getWindowVisibleDisplayFrame(rect);
                    // The top of the visible display frame is the status bar height, so the second
                    // lift ends at screenHeight less that height.
                    int statusBarHeight3 = rect.top;
                    animateDrop(garbageTranslateY, screenHeight - statusBarHeight3);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Slide durations grow by 150 ms per row, from 500 ms for row 1 to 1100 ms for row 5.
        // item5SlideAnimator, the longest, is therefore the anchor after which the lid opens and
        // the widths start.
        lidOpenAnimator.setDuration(ITEM_SHOW_DURATION);
        item1SlideAnimator.setDuration(ITEM_SHOW_DURATION);
        item1SlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        item2SlideAnimator.setDuration(ITEM_SHOW_DURATION + 150);
        item2SlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        item3SlideAnimator.setDuration(ITEM_SHOW_DURATION + 300);
        item3SlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        item4SlideAnimator.setDuration(ITEM_SHOW_DURATION + 450);
        item4SlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        item5SlideAnimator.setDuration(ITEM_SHOW_DURATION + 600);
        item5SlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Width durations are 750, 700, 650, 600 and 500 ms for rows 1 to 5; since all start
        // together, row 5 drops first and row 1 last.
        item1WidthAnimator.setDuration(ITEM_SHOW_DURATION + ITEM_DROP_DURATION - 50);
        item3WidthAnimator.setDuration(ITEM_SHOW_DURATION + ITEM_DROP_DURATION - 150);
        item5WidthAnimator.setDuration(ITEM_SHOW_DURATION);
        item2WidthAnimator.setDuration(ITEM_SHOW_DURATION + ITEM_DROP_DURATION - 100);
        item4WidthAnimator.setDuration(ITEM_SHOW_DURATION + ITEM_DROP_DURATION - 200);

        item1TranslateAnimator.setDuration(ITEM_DROP_DURATION);    //延时下掉
        item2TranslateAnimator.setDuration(ITEM_DROP_DURATION);
        item3TranslateAnimator.setDuration(ITEM_DROP_DURATION);
        item4TranslateAnimator.setDuration(ITEM_DROP_DURATION);
        item5TranslateAnimator.setDuration(ITEM_DROP_DURATION);
        lidCloseAnimator.setDuration(ITEM_SHOW_DURATION);
        finishAnimator.setDuration(THROW_DURATION);
    }

    /**
     * Second lift: moves the group upward from start to end over one second. Opacity and scale
     * follow 1 minus the interpolated fraction, falling to 0, and onAnimDismiss is reported when
     * the lift is done.
     */
    private void animateDrop(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                float alpha = 1.0f - fraction;
                bottomLayout.setTranslationY(-value);
                garbageStarIv.setTranslationY(-value);
                descAfterClearView.setTranslationY(-value);
                bottomLayout.setAlpha(alpha);
                garbageStarIv.setAlpha(alpha);
                descAfterClearView.setAlpha(alpha);

                bottomLayout.setScaleX(alpha);
                bottomLayout.setScaleY(alpha);
                garbageStarIv.setScaleX(alpha);
                garbageStarIv.setScaleY(alpha);
                descAfterClearView.setScaleX(alpha);
                descAfterClearView.setScaleY(alpha);

                // The ad container's offset becomes its own height minus the lift, so it moves up
                // by the same amount as the group each frame.
                adContainer.setTranslationY(adContainer.getHeight() - value);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The host is told only after the second lift ends, and not at all if no callback
                // was set.
                if (callback != null) {
                    callback.onAnimDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    int lidLocation[] = new int[2];
    /**
     * Set in initViews; the 0 default lasts only until then.
     */
    int garbageTranslateY = 0;
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Maps a lift value in 0..garbageTranslateY to a factor from 1 down to 0. For example, with
     * garbageTranslateY 800 and value 400, fator is 0.5, the backdrop alpha is int(0.4*255*0.5) =
     * 51, bottom and star alpha are 0.9, and text and ad alpha are 0.5.
     */
    void setAnimViewAlpha(int value) {
        // Recomputes the lift distance when it is 0, since it is the divisor below.
        if (garbageTranslateY == 0) {
            garbageTranslateY = screenHeight / 2 - getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_garbage_translateY);
        }
        float fator = 1 - value * 1.0f / garbageTranslateY;
        int alpha = (int) (0.4f * 255 * fator);

        LogUtils.i("notify_box", "setAnimViewAlpha alpha = " + alpha + " value = " + fator + " >y = " + value + " mGarbageTranlateY = " + garbageTranslateY
                + " ad y = " + (-screenHeight + value));

        bottomLayout.setAlpha(0.8f + 0.2f * (1 - fator));
        garbageStarIv.setAlpha(0.8f + 0.2f * (1 - fator));
        // The backdrop tint goes from alpha 102 at value 0 to fully transparent at the end of the
        // lift.
        cleanerRoot.setBackgroundColor(Color.argb(alpha, 0, 25, 158));

        descAfterClearView.setAlpha(1 - fator);
        adContainer.setAlpha(1 - fator);
    }

    //计算item的，动画结束位置
    void computeItemEnds() {
        // Runs once; later buildAnimators calls reuse the first result.
        if (itemEnd1 == 0) {
            // Example: a 1920-pixel-high screen, garbage top 600, fix distance 200 and item height
            // 150 give distanceEnd 1320 and fixedY -860. The ends are then 460, 610, 760, 910 and
            // 1060, so each row falls one item height further than the one before.
            final int distanceEnd = screenHeight - getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_garbage_top);
            final int itemH = getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_item_h);
            final int fixDistance = getResources().getDimensionPixelOffset(R.dimen.nt_cleaner_anim_fix_dis);
            final int fixedY = -(screenHeight / 2 - fixDistance / 2);
            itemEnd1 = fixedY + distanceEnd;
            itemEnd2 = itemEnd1 + itemH;
            itemEnd3 = itemEnd2 + itemH;
            itemEnd4 = itemEnd3 + itemH;
            itemEnd5 = itemEnd4 + itemH;

            LogUtils.i("notify_box", "end2 = " + itemEnd1 + " end22 = " + itemEnd2 + " end33 = " + itemEnd3 + " end44 = " + itemEnd4 + " end55 = " + itemEnd5);
        }
    }

    /**
     * Builds the animators and chains them in one AnimatorSet. All slides start together, and
     * after row 5's slide ends, the lid opens and all five width animators start. Each row drops
     * when its own width animator ends; the lid closes after row 1's drop, followed by the shake
     * and then finishAnimator.
     */
    void playAnimationSet() {
        buildAnimators();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(item1SlideAnimator, item2SlideAnimator, item3SlideAnimator, item4SlideAnimator, item5SlideAnimator);
        animatorSet.play(lidOpenAnimator).after(item5SlideAnimator);
        // Anchors item5WidthAnimator after item5SlideAnimator; playTogether on the next line ties
        // the other width animators to the same start.
        animatorSet.play(item5SlideAnimator).before(item5WidthAnimator);
        animatorSet.playTogether(item5WidthAnimator, item4WidthAnimator, item3WidthAnimator, item2WidthAnimator, item1WidthAnimator);

        animatorSet.play(item5TranslateAnimator).after(item5WidthAnimator);
        animatorSet.play(item4TranslateAnimator).after(item4WidthAnimator);
        animatorSet.play(item3TranslateAnimator).after(item3WidthAnimator);
        animatorSet.play(item2TranslateAnimator).after(item2WidthAnimator);
        animatorSet.play(item1TranslateAnimator).after(item1WidthAnimator);

        // Row 1 drops last, from 750 to 1050 ms after the widths start, so the lid waits for every
        // row.
        animatorSet.play(lidCloseAnimator).after(item1TranslateAnimator);
        animatorSet.play(shakeAnimator).after(lidCloseAnimator);

        animatorSet.play(finishAnimator).after(shakeAnimator);

        animatorSet.start();
    }

    /**
     * Skips the show and only builds the animators, so startDrop has a dropAnimator, then shows
     * the star directly.
     */
    void showGarbageIcon() {
        buildAnimators();
        garbageStarIv.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves dropAnimator alone before buildAnimators has run or while it is running; a call after
     * it has ended replays the lift from 0.
     */
    public void startDrop() {
        if (dropAnimator != null && !dropAnimator.isRunning()) {
            dropAnimator.start();
        }
        // Parks the ad container above the screen; once dropAnimator frames arrive, its listener
        // overwrites this with screenHeight minus the lift.
        adContainer.setTranslationY(-screenHeight);
    }

    public void setCallback(CleanAnimCallback callback) {
        this.callback = callback;
    }

    /**
     * Host hooks: onAnimEnd after the shake and finish tail of the show, and onAnimDismiss after
     * the second lift of the drop.
     */
    public interface CleanAnimCallback {
        void onAnimEnd();

        void onAnimDismiss();
    }

    void notifyAnimEnd() {
        if (callback != null) {
            callback.onAnimEnd();
        }
    }

    /**
     * Only these two values select work on attach; any other value passed to setAnimType leaves
     * the view static.
     */
    private static final int ANIMTYPE_ANIM = 1;
    private static final int ANIMTYPE_ICON = 2;
    private int animType = ANIMTYPE_ANIM;

    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to take
     * effect.
     */
    public void setAnimType(int animType) {
        this.animType = animType;
    }

    @Override
    protected void onAttachedToWindow() {
        // Every attach rebuilds the animators, so reattaching the view replays the show or shows
        // the star again.
        super.onAttachedToWindow();
        if (animType == ANIMTYPE_ANIM) {
            playAnimationSet();
        } else if (animType == ANIMTYPE_ICON) {
            showGarbageIcon();
        }
    }

    /**
     * Adds the content and hides the container; setAnimViewAlpha fades it back in during the drop
     * lift.
     */
    public void showView(View layout) {
        addViewWithMargins(layout);
        adContainer.setAlpha(0f);
    }

    /**
     * Swaps the container's content for the new view and shifts the container up by 40 dp.
     */
    public void replaceView(View layout) {
        adContainer.removeAllViews();
        addViewWithMargins(layout);
        adContainer.setTranslationY(-DensityUtil.dp2px(40.0f));
    }

    /**
     * Fills the container with the view, inset by 8 dp on all four sides.
     */
    private void addViewWithMargins(View layout) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(DensityUtil.dp2px(8.0f), DensityUtil.dp2px(8.0f), DensityUtil.dp2px(8.0f), DensityUtil.dp2px(8.0f));
        adContainer.addView(layout, lp);
    }
}
