/*
 * Drives a shown number upward toward ever larger targets with a ValueAnimator, passing sampled
 * values to a ValueCounter.Listener. Each animateTo with a value above the current target cancels
 * any running animation and starts a new one from the last sampled value, so the count never jumps
 * back. Calls with a lower or equal value are ignored. finish sets a flag that blocks further
 * targets, then either ends the animation at once or lets it run out. After that, the final target
 * is reported, followed by onFinished.
 */
package com.jalvavo.newcleaner.util;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animates a counted value towards a target and reports it to the listener.
 */

public class CountingAnimator extends ValueCounter implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator;
    /**
     * Highest value requested so far; animateTo only accepts values above it, and every final
     * report uses it.
     */
    private long target;
    private long updateCount;
    private long currentValue;
    private int updateInterval = 5;
    /**
     * Volatile and set under the class lock, so a finish on one thread stops later animateTo calls
     * on another; once true, no shown code clears it.
     */
    private volatile boolean finishing = false;

    public CountingAnimator(long duration, Listener listener, long initialValue) {
        super(duration, listener);
        target = initialValue;
        currentValue = initialValue;
    }

    public void animateTo(long value) {
        synchronized (CountingAnimator.class) {
            // Only this check is locked; the target update and animator swap below run outside the
            // lock.
            if (finishing || value <= target) {
                return;
            }
        }
        target = value;
        // Cancelling before replacing keeps two animators from reporting at once; the cancelled
        // animator's end callback reports nothing unless finishing is set.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofObject(new TypeEvaluator<Long>() {
            @Override
            public Long evaluate(float fraction, Long startValue, Long endValue) {
                return interpolate(fraction, startValue, endValue);
            }

            public Long interpolate(float fraction, Long startValue, Long endValue) {
                // Linear blend of the long endpoints after the interpolator has shaped fraction,
                // e.g. fraction 0.5 from 100 to 300 gives 200.
                return startValue + (long) ((endValue - startValue) * fraction);
            }
        }, currentValue, target);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.start();
    }

    public void finish(boolean reportFinalValue) {
        synchronized (CountingAnimator.class) {
            finishing = true;
        }
        if (reportFinalValue) {
            if (animator != null) {
                // end moves the animator to its final value and calls onAnimationEnd, where the
                // final value and onFinished are reported.
                animator.end();
            } else if (listener != null) {
                currentValue = target;
                listener.onValue(currentValue);
                listener.onFinished();
            }
        } else {
            // With no started animator, nothing will call onAnimationEnd, so the final value is
            // reported here. A started animator is left to run out and report from onAnimationEnd.
            if (animator == null || !animator.isStarted()) {
                if (listener != null) {
                    currentValue = target;
                    listener.onValue(currentValue);
                    listener.onFinished();
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only ends that follow finish report; an animation that simply reaches its target, or one
        // cancelled by animateTo, stays silent.
        if (finishing) {
            if (listener != null) {
                currentValue = target;
                listener.onValue(currentValue);
                listener.onFinished();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only every fifth frame (updateCount 0, 5, 10, …) is sampled and sent to the listener;
        // currentValue changes only on those frames, so the next animateTo starts from the last
        // sample.
        if (updateCount++ % updateInterval == 0) {
            currentValue = (Long) animation.getAnimatedValue();
            if (listener != null) {
                listener.onValue(currentValue);
            }
        }
    }
}
