/*
 * Vertical column of a fingerprint icon over a centred tip line, both built in code. Callers drive
 * it by state: startTipAnimation pulses the icon, showFailure swaps in the error image, resetState
 * restores the normal icon, and animateOut fades the whole view before calling back. resetState
 * and animateOut clear the icon's running animation, which stops the endless pulse.
 */
package com.jalvavo.newcleaner.applock.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AnimationEndListener;

/**
 * The fingerprint prompt: an icon, and a line of text that also switches to the PIN or pattern.
 */
public class FingerprintTipView extends LinearLayout {

    private final ImageView iconView;
    private final TextView tipTextView;

    public FingerprintTipView(Context context) {
        this(context, null);
    }

    public FingerprintTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.applock_ic_fingerprint);
        addView(iconView);
        tipTextView = new TextView(context);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setPadding(0, 24, 0, 0);
        addView(tipTextView);
    }

    public TextView getTipTextView() {
        return tipTextView;
    }

    public void reset() {
        resetState();
    }

    public void resetState() {
        iconView.clearAnimation();
        iconView.setImageResource(R.drawable.applock_ic_fingerprint);
        // Restores full opacity in case a fade left the view lower.
        setAlpha(1f);
    }

    public void showTip() {
        showTip(true);
    }

    public void showTip(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    /** Marks a failed try: the icon turns to the error image and shakes. */
    public void showFailure(boolean shake) {
        iconView.setImageResource(R.drawable.applock_ic_fingerprint_error);
        if (shake) {
            // Grows the icon to 110% about its centre over 100 ms, then reverses once, 200 ms in
            // all; starting it replaces any running pulse on the icon.
            ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            iconView.startAnimation(animation);
        }
    }

    /** 0: fingerprint only; 1: fingerprint, or the PIN/pattern through the tip text. */
    public void setTipType(int type) {
        // Any type other than 0 shows the tip text, just as 1 does.
        tipTextView.setVisibility(type == 0 ? GONE : VISIBLE);
    }

    public void hideWithAnimation(AnimationEndListener listener) {
        animateOut(listener);
    }

    public void startTipAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1f);
        animation.setDuration(800);
        // Repeats without end until resetState or animateOut clears it.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        iconView.startAnimation(animation);
    }

    public void playUnlockAnimation(AnimationEndListener listener) {
        animateOut(listener);
    }

    public void animateOut(final AnimationEndListener listener) {
        iconView.clearAnimation();
        // Fades the whole view, not just the icon, over 200 ms.
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Opacity comes back at once, so the view reappears unless the listener hides or
                // removes it; the listener receives null as its argument.
                setAlpha(1f);
                if (listener != null) listener.onAnimationEnd(null);
            }
        }).start();
    }
}
