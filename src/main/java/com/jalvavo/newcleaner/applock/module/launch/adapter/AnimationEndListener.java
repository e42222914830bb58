/*
 * Empty start and repeat callbacks, so a subclass only writes onAnimationEnd, which stays
 * abstract.
 */
package com.jalvavo.newcleaner.applock.module.launch.adapter;

import android.view.animation.Animation;

/**
 * Animation listener where only the end needs handling.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
