/*
 * Wraps a LockPatternView, checks each finished pattern against the stored one and tells the
 * listener whether it matched. A wrong pattern is shown as wrong and cleared after 600 ms; a right
 * one stays drawn for the listener to act on.
 */
package com.jalvavo.newcleaner.applock.module.launch.view;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;

import java.util.List;

/**
 * The pattern unlock of the app lock's own start screen: a LockPatternView checked against the
 * stored pattern.
 */
public class PatternLockView extends FrameLayout {

    /**
     * Only completion is reported; start, clear and cell events are dropped.
     */
    public abstract static class SimplePatternListener {
        public abstract void onPatternCompleted(boolean match);
    }

    private final LockPatternView patternView;
    /**
     * At most one listener; while it is null, results are only displayed.
     */
    private SimplePatternListener listener;

    public PatternLockView(Context context) {
        super(context);
        patternView = new LockPatternView(context);
        patternView.setPatternColors(0xFF3F51B5, 0xFFE53935, 0xFF3F51B5);
        addView(patternView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // The drawn cells are turned into a string with patternToString and then compared
                // by PasswordManager.
                boolean match = PasswordManager.getInstance(getContext()).checkPatternPwd(LockPatternView.patternToString(pattern));
                if (!match) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The delay keeps the wrong pattern visible for 600 ms; posting on the view
                    // runs the clear on the UI thread.
                    patternView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            patternView.clearPattern();
                        }
                    }, 600);
                }
                // Called for both outcomes, after the wrong display mode is set and before the
                // delayed clear.
                if (listener != null) listener.onPatternCompleted(match);
            }
        });
    }

    public LockPatternView getPatternView() {
        return patternView;
    }

    public void setOnPatternListener(SimplePatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean stealth) {
        patternView.setInStealthMode(stealth);
    }

    public boolean isInStealthMode() {
        return patternView.isInStealthMode();
    }

    public void animateOut(Animation.AnimationListener listener) {
        patternView.animateOut(listener);
    }

    public void onShownWithoutFingerprint() {
        setVisibility(VISIBLE);
    }

    public void onSwitchedFromFingerprint() {
        setVisibility(VISIBLE);
        // Clears any earlier drawing before the show animation plays.
        patternView.clearPattern();
        patternView.startShowAnimation(null);
    }
}
