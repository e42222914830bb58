/*
 * Two helpers. prepare stops a view's property animation and snaps it back to full opacity and no
 * vertical offset; animateValue starts a 400 ms float animator from 0 to 1 that feeds one update
 * listener.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Small view animations of the lock screens.
 */
public class AnimationUtil {

    /** Puts the view in its resting state before it is shown (cancels running animations). */
    public static void prepare(View view, Animator.AnimatorListener listener) {
        if (view == null) return;
        view.animate().cancel();
        view.setAlpha(1f);
        view.setTranslationY(0f);
        // The listener is called at once with a null Animator, so it must not read its argument.
        if (listener != null) listener.onAnimationEnd(null);
    }

    /** Runs 0..1 over 400 ms on the given listener. */
    public static ValueAnimator animateValue(View view, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.addUpdateListener(listener);
        animator.start();
        return animator;
    }
}
