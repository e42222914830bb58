/*
 * Animates a result screen built from a header group, a center view, a title and a list container.
 * playEnter brings these views in, playExit sends them out, and each runs an optional action when
 * done. Instances come only from create, and hideAll can set all four views transparent first.
 * Entry runs two chains in parallel after a decor-view post: the header group glides back from a
 * screen-centered offset and then the title slides in, while the list slides up and then fades in
 * its items before the action runs. Exit blocks list touches and fades the items, then after 150ms
 * drops the list and the header group off the bottom of the screen. Every step rechecks
 * activity.isFinishing.
 */
package com.jalvavo.newcleaner.UI.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.jalvavo.basemodule.util.AppModeSwitch;
import com.jalvavo.basemodule.util.UiUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 这是用于动画效果的类
 */
public class ResultAnimatorCompact {

    /**
     * Set only in create. The private constructor makes create the only way to get an instance.
     */
    private Activity activity;
    private ViewGroup slideGroup;
    private View centerView, titleView;
    private ViewGroup listGroup;


    private ResultAnimatorCompact() {
    }

    public static ResultAnimatorCompact create(Activity act, ViewGroup slide,
                                               View center, View title,
                                               ViewGroup list) {
        ResultAnimatorCompact animator = new ResultAnimatorCompact();
        animator.activity = act;
        animator.slideGroup = slide;
        animator.centerView = center;
        animator.titleView = title;
        animator.listGroup = list;
        return animator;
    }

    /**
     * Each of these four views gets its alpha back in playEnter: the header group in moveToCenter,
     * the center view by its 120ms fade, the title in slideInFromRight and the list in
     * slideUpGroup.
     */
    public void hideAll() {
        if (activity == null || activity.isFinishing()) return;

        slideGroup.setAlpha(0f);
        centerView.setAlpha(0f);
        titleView.setAlpha(0f);
        listGroup.setAlpha(0f);
    }

    public void playEnter(final Runnable action) {
        // Unlike hideAll and playExit, this does not check activity for null, so create must have
        // received a non-null activity.
        if (activity.isFinishing()) return;
        // Posting defers the work, so the sizes and positions read by slideUpGroup and
        // moveToCenter come from laid-out views.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                for (View item : collectGrandchildren(listGroup)) {              //收集内容页节点
                    item.setAlpha(0f);
                }
                moveToCenter(activity, centerView, slideGroup, new Runnable() {     //从屏幕中间平滑移动到原位置
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                        slideInFromRight(titleView);
                    }
                });

                // The action waits only for this list chain, which takes 500ms of slide-up plus
                // the staggered fade-in, and never for the title animation.
                slideUpGroup(listGroup, new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                        fadeInChildren(listGroup, new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) return;
                                if (action != null) {
                                    action.run();
                                }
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
        // listener is not removed here.
        listGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // setStartDelay(0) clears the per-item stagger that fadeInChildren left on each view's
        // property animator, so every item fades and drops 20dp at once.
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
        listGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                // setListener(null) drops the slideUpGroup listener, which would otherwise restart
                // fadeInChildren when this slide ends. The layout params must be
                // MarginLayoutParams.
                listGroup.animate()
                        .translationY(listGroup.getHeight()
                                + ((ViewGroup.MarginLayoutParams) listGroup.getLayoutParams()).bottomMargin)
                        .setListener(null)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(450)
                        .start();
                // Screen height minus the group's current top moves its top to the bottom edge:
                // 1920 and 300 give 1620.
                int[] locations = new int[2];
                slideGroup.getLocationOnScreen(locations);
                // This flag lets the exit action run at most once, and it is set only after the
                // finishing check.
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
     * Collects only the children of direct ViewGroup children, in order. Direct plain views are
     * skipped, and the list is empty when there are none.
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
     * The offset is the container height minus the height of its first direct non-ViewGroup child.
     * A 1200px container with a 150px such child starts 1050px lower. With no such child, the
     * offset is the whole height.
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
                        if (action != null) {
                            action.run();
                        }
                    }
                })
                .start();
    }

    /**
     * Items start 52dp lower and each one waits 20ms times its index, so the fourth item (index 3)
     * starts at 60ms.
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
        // The delay counts direct children, not faded items: two children give 20*2+300 = 340ms.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (action != null)
                    action.run();
            }
        }, 20 * container.getChildCount() + 300);
    }

    /**
     * The view always restarts from transparent and 50dp to the right, then eases into place over
     * 300ms.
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
     * movingView is offset by the distance that would center toView on the screen, then returns to
     * zero over 500ms. A 200x200 toView at (440, 400) on a 1080x1920 screen gives a start offset
     * of (0, 460).
     */
    private static void moveToCenter(final Activity activity, final View toView, final View movingView, final Runnable action) {
        if (activity == null || activity.isFinishing()) return;
        toView.setAlpha(0f);
        // The post lets toView be laid out before its screen position and size are read. It fades
        // in over 120ms during the move.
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

}
