/*
 * Drives the entry and exit animations of a result screen made of a header group, a center view, a
 * title, a list container and a footer, and also offers static helpers for scroll parallax,
 * looping rotation, translation and pulse animators, a list fill decoration and color lookups.
 * Instances come only from create, and hideAll can set all five views transparent beforehand.
 * playEnter runs two chains in parallel after a decor-view post: the header group glides back from
 * a screen-centered offset and then the title slides in, while the footer fades in and the list
 * slides up and fades in its items before the caller's action runs. playExit blocks input, fades
 * everything down and runs its action once when the header group has left. Each callback rechecks
 * activity.isFinishing, so no later step runs on a closing screen.
 */
package com.jalvavo.newcleaner.UI.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.jalvavo.basemodule.util.AppModeSwitch;
import com.jalvavo.basemodule.util.UiUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.antivirus.BaseFragment;
import com.jalvavo.newcleaner.UI.customview.CircleClipLayout;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 这是用于动画效果的类
 */
public class ResultAnimator {

    /**
     * Set only by create. The private constructor makes create the only way to get an instance,
     * and nothing here reassigns these fields afterwards.
     */
    private Activity activity;
    private ViewGroup slideGroup;
    private View centerView, titleView;
    private ViewGroup listGroup;
    private View footer;

    private ResultAnimator() {
    }

    public static ResultAnimator create(Activity act, ViewGroup slide,
                                        View center, View title,
                                        ViewGroup list, View foot) {
        ResultAnimator animator = new ResultAnimator();
        animator.activity = act;
        animator.slideGroup = slide;
        animator.centerView = center;
        animator.titleView = title;
        animator.listGroup = list;
        animator.footer = foot;
        return animator;
    }

    /**
     * Every view set transparent here gets its alpha back during playEnter: the header group
     * through moveToCenter, the center view by its 120ms fade, the title through slideInFromRight,
     * the list through slideUpGroup and the footer by its own fade.
     */
    public void hideAll() {
        if (activity == null || activity.isFinishing()) return;
        slideGroup.setAlpha(0f);
        centerView.setAlpha(0f);
        titleView.setAlpha(0f);
        listGroup.setAlpha(0f);
        footer.setAlpha(0f);
    }

    public void playEnter(final Runnable action) {
        // Unlike hideAll and playExit, this does not check activity for null, so create must have
        // received a non-null activity.
        if (activity.isFinishing()) return;
        // The post defers the work to a later main-thread message, so the sizes and screen
        // positions read by slideUpGroup and moveToCenter come from laid-out views rather than
        // zeros.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                // The grandchildren are hidden before the container becomes visible, so they stay
                // invisible while it slides up; fadeInChildren later brings each of them back to
                // alpha 1.
                for (View view : collectGrandchildren(listGroup)) {
                    view.setAlpha(0f);
                }
                // The title animation waits for the 500ms header move to end, but nothing else
                // waits for it, so the caller's action is not tied to the title.
                moveToCenter(activity, centerView, slideGroup, new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                        slideInFromRight(titleView);
                    }
                });

                footer.animate()
                        .alpha(1f)
                        .setDuration(400)
                        .start();

                // The caller's action runs only at the end of the list chain: 500ms of slide-up
                // followed by the staggered item fade-in.
                slideUpGroup(listGroup, new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                            fadeInChildren(listGroup, new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.isFinishing()) return;
                                    if (action != null)
                                        action.run();
                                }
                            });
                    }
                });
            }
        });

    }

    public void playExit(final Runnable action) {
        if (activity == null || activity.isFinishing()) return;
        // Consuming every touch stops the list from scrolling or reacting during exit. The
        // listener is not removed here, so the list stays blocked afterwards.
        listGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // This requires footer to be a ViewGroup. Only its direct TextView children lose their
        // click listeners, so footer actions cannot fire again while the screen exits.
        for (int i = 0; i < ((ViewGroup) footer).getChildCount(); i++) {
            View temp = ((ViewGroup) footer).getChildAt(i);
            if (temp instanceof TextView) {
                temp.setOnClickListener(null);
            }
        }

        footer.animate()
                .alpha(0f)
                .setDuration(300)
                .start();



        // setStartDelay(0) clears the staggered delay that fadeInChildren left on each item's
        // property animator; those settings persist, so without it later items would start late.
        List<View> items = collectGrandchildren(listGroup);
        float translationPx = AppModeSwitch.dpToPx(activity, 20);
        for (View view : items) {
            view.animate()
                    .setStartDelay(0)
                    .alpha(0f)
                    .translationY(translationPx)
                    .setDuration(300)
                    .start();
        }
        // After 150ms the list drops by its own height plus its bottom margin, which requires
        // MarginLayoutParams. setListener(null) removes the listener slideUpGroup attached, so the
        // fade-in chain is not started again when this animation ends.
        listGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                listGroup.animate()
                        .translationY(listGroup.getHeight()
                                + ((ViewGroup.MarginLayoutParams) listGroup.getLayoutParams()).bottomMargin)
                        .setListener(null)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(450)
                        .start();
                // The target translation is the screen height minus the group's current top. For
                // example, a screen height of 1920 and a top of 300 give translationY 1620, which
                // puts the group's top at the bottom edge.
                int[] locations = new int[2];
                slideGroup.getLocationOnScreen(locations);
                // This one-shot flag lets the exit action run at most once, and it is set only
                // after the finishing check passes.
                final AtomicBoolean ab = new AtomicBoolean(false);
                slideGroup.animate()
                        .translationY(AppModeSwitch.getScreenHeight(activity) - locations[1])
                        .alpha(0f)
                        .setDuration(450)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (ab.get()) {
                                    return;
                                }
                                if (activity.isFinishing())
                                    return;
                                ab.set(true);
                                if (action != null)
                                    action.run();
                            }
                        })
                        .start();
            }
        }, 150);


    }

    /**
     * Returns only the children of direct ViewGroup children, in order. Direct plain views and
     * deeper levels are skipped, and the list is empty when there are no such children.
     */
    private static List<View> collectGrandchildren(ViewGroup viewGroup) {
        List<View> result = new LinkedList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View temp = viewGroup.getChildAt(i);
            if (temp instanceof ViewGroup) {
                ViewGroup tempViewGroup = ((ViewGroup) temp);
                for (int j = 0; j < tempViewGroup.getChildCount(); j++) {
                    result.add(tempViewGroup.getChildAt(j));
                }
            }
        }
        return result;
    }

    /**
     * The offset comes from the first direct child that is not a ViewGroup. With a 1200px
     * container whose first such child is 150px tall, the container starts 1050px lower, so only
     * that child's height remains inside its bounds, and it rises to 0 in 500ms. With no plain
     * child, the offset is the full height.
     */
    private static void slideUpGroup(ViewGroup container, final Runnable action) {
        int itemHeight = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (!(view instanceof ViewGroup)) {
                itemHeight = view.getHeight();
                break;
            }
        }
        int distance = container.getHeight() - itemHeight;
        container.setAlpha(1f);
        container.setTranslationY(distance);
        container.animate()
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (action != null)
                            action.run();
                    }
                })
                .start();
    }

    /**
     * Each grandchild starts 52dp lower and rises and fades in over 300ms. Its start delay is 20ms
     * times its position in the list, so the fifth item (index 4) begins at 80ms.
     */
    private static void fadeInChildren(ViewGroup container, final Runnable action) {
        List<View> items = collectGrandchildren(container);
        float translationPx = UiUtils.dpToPx(container.getResources(), 52);
        for (int i = 0; i < items.size(); i++) {
            View view = items.get(i);
            view.setTranslationY(translationPx);
            view.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(300)
                    .setStartDelay(20 * i)
                    .start();
        }
        // The delay counts direct children, not the faded items. Three direct children give
        // 20*3+300 = 360ms, whatever the number of grandchildren.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (action != null)
                    action.run();
            }
        }, 20 * container.getChildCount() + 300);
    }

    /**
     * Resets the view to transparent and 50dp to the right before animating, so it can be replayed
     * from any state.
     */
    private static void slideInFromRight(View view) {
        view.setAlpha(0f);
        view.setTranslationX(UiUtils.dpToPx(view.getResources(), 50));
        view.animate()
                .alpha(1f)
                .translationX(0)
                .setDuration(300)
                .start();
    }

    /**
     * Offsets movingView by the distance that would bring toView's top-left to the spot centering
     * toView on the screen, then animates the offset back to zero over 500ms. On a 1080x1920
     * screen, a 200x200 toView at (440, 400) gives destX 440 and destY 860, so movingView starts
     * at translation (0, 460).
     */
    private static void moveToCenter(final Activity activity, final View toView, final View movingView, final Runnable action) {
        if (activity == null || activity.isFinishing()) return;
        toView.setAlpha(0f);
        // The post lets toView be laid out before getLocationOnScreen, getWidth and getHeight are
        // read. toView fades in over 120ms while movingView travels.
        toView.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                int[] toViewPos = new int[2];
                toView.getLocationOnScreen(toViewPos);
                int x = toViewPos[0];
                int y = toViewPos[1];
                int width = toView.getWidth();
                int height = toView.getHeight();
                int screenHeight = AppModeSwitch.getScreenHeight(activity);
                int destX = AppModeSwitch.getScreenWidth(activity) / 2 - width / 2;
                int destY = screenHeight / 2 - height / 2;
                movingView.setTranslationX(destX - x);
                movingView.setTranslationY(destY - y);
                movingView.setAlpha(1f);
                movingView.animate()
                        .translationY(0)
                        .translationX(0)
                        .setDuration(500)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (activity.isFinishing()) return;
                                if (action != null)
                                    action.run();
                            }
                        })
                        .start();
                toView.animate().alpha(1f).setDuration(120).start();
            }
        });
    }

    /**
     * Each scroll event moves every child of imageGroup by half of the first visible item's top,
     * using an arithmetic shift: a top of -300 gives -150. imageGroup must be a ViewGroup. Nothing
     * moves while the first visible child is itself a ViewGroup.
     */
    public static void bindScrollParallax(RecyclerView listGroup, final View imageGroup) {
        if (imageGroup == null || listGroup == null) return;
        listGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getChildCount() == 0) return;
                View firstView = recyclerView.getChildAt(0);
                if (firstView instanceof android.view.ViewGroup) {
                    return;
                }
                ViewGroup target = (ViewGroup) imageGroup;
                for (int i = 0; i < target.getChildCount(); i++) {
                    target.getChildAt(i).setTranslationY(firstView.getTop() >> 1);
                }
            }
        });
    }

    public static void startRotation(final Fragment fragment, final View target) {
        // Animates from 0 to 1080 degrees (three turns) in 2s, for five runs in all. Each restart
        // jumps back to 0, which looks the same as 1080. Every frame cancels the animator once the
        // fragment has no activity or its activity is finishing.
        ValueAnimator rotationAnimator = ValueAnimator.ofInt(0, 1080).setDuration(2000);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.setRepeatCount(4);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FragmentActivity activity=fragment.getActivity();

                if (activity == null || activity.isFinishing()) {
                    UiUtils.cancelAnimator(animation);
                    return;
                }
                int val = (Integer) animation.getAnimatedValue();
                target.setRotation(val);
            }
        });
        rotationAnimator.start();
    }

    /**
     * target's parent must be a CircleClipLayout. The travel distance comes from the parent's
     * layout-params height rather than its measured height.
     */
    public static void startTranslateLoop(final View container, final Fragment fragment, final View target) {
        target.setAlpha(0f);
        container.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity=fragment.getActivity();
                if (activity == null || activity.isFinishing()){
                    return;
                }
                View parent = (View) target.getParent();
                ((CircleClipLayout) parent).setEnable(true);
                int height = parent.getLayoutParams().height;
                target.setTranslationY(height);
                target.setAlpha(1f);
                // Six values over 2000ms give five linear 400ms segments. With a height of 300,
                // the target rises from 300 to 0, holds, moves up to -300 and then stays there for
                // 800ms. The animator runs five times in all.
                ValueAnimator translationAnimator = ValueAnimator.ofInt(
                        height, 0,
                        0,
                        -height, -height, -height
                ).setDuration(2000);
                translationAnimator.setRepeatCount(4);
                translationAnimator.setInterpolator(new LinearInterpolator());
                translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        FragmentActivity activity=fragment.getActivity();

                        if (activity == null || activity.isFinishing()) {
                            UiUtils.cancelAnimator(animation);
                            return;
                        }
                        int val = (Integer) animation.getAnimatedValue();
                        target.setTranslationY(val);
                    }
                });
                translationAnimator.start();
            }
        });

    }

    /**
     * The parent's pivot is set to its center, so scaleX narrows it toward the middle while its
     * alpha follows the same 1→0→1 curve every 450ms, for 51 runs (about 23s).
     */
    public static void startPulse(final BaseFragment fragment, final View target) {
        target.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isActivityFinished()) return;
                final View parent = (View) target.getParent();
                parent.setPivotX(parent.getWidth() / 2);
                parent.setPivotY(parent.getHeight() / 2);
                ValueAnimator pulseAnimator = ValueAnimator.ofFloat(1f, 0f, 1f).setDuration(450);
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.setRepeatCount(50);
                pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (fragment.isActivityFinished()) {
                            UiUtils.cancelAnimator(animation);
                            return;
                        }
                        parent.setAlpha((Float) animation.getAnimatedValue());
                        parent.setScaleX((Float) animation.getAnimatedValue());
                    }
                });
                pulseAnimator.start();
            }
        });
    }

    /**
     * When the last laid-out item ends above the list's bottom, the gap below it is painted white.
     * onDraw paints beneath the items, and an empty list draws nothing.
     */
    public static RecyclerView.ItemDecoration createFillDecoration() {
        return new RecyclerView.ItemDecoration() {
            private final Paint paint = new Paint();

            {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildCount() == 0)
                    return;
                int bottom = parent.getChildAt(parent.getChildCount() - 1).getBottom();
                int listHeight = parent.getHeight();
                if (bottom >= listHeight)
                    return;
                c.drawRect(0, bottom, parent.getWidth(), listHeight, paint);
            }
        };
    }

    /**
     * getHomeCircleColor and getThemeColor read the same color resource, both through the
     * application context.
     */
    public static int getHomeCircleColor() {
        return MyApplication.Companion.getContext().getResources().getColor(R.color.home_circle_blue);
    }
    public static int getScanVirusColor() {
        return MyApplication.Companion.getContext().getResources().getColor(R.color.scan_virus_color);
    }
    public static int getThemeColor() {
        return MyApplication.Companion.getContext().getResources().getColor(R.color.home_circle_blue);
    }
}
