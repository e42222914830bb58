/*
 * Stacks the input dots above a keypad and links the keypad to the processor, which reports
 * results to the listener set here. The other methods pass disorganize mode, the exit animation
 * and the fingerprint transitions on to the two parts.
 */
package com.jalvavo.newcleaner.applock.module.launch.view;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.PswHandledListener;

/**
 * The PIN unlock of the app lock's own start screen: dots above a keypad, checked against the
 * stored PIN.
 */
public class NumberLockView extends LinearLayout {

    private final NumberPasswordProcessor processor;
    private final NumberKeyboard keyboard;

    public NumberLockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The density is truncated to an int, so on a 1.5 density screen dp is 1 and the dots row
        // is 40 px high, while at density 3 it is 120 px.
        int dp = (int) getResources().getDisplayMetrics().density;
        processor = new NumberPasswordProcessor(context);
        addView(processor, new LayoutParams(LayoutParams.MATCH_PARENT, 40 * dp));
        keyboard = new NumberKeyboard(context);
        // Height 0 with weight 1 gives the keypad all the space left below the dots row.
        addView(keyboard, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Without this link, key presses would never reach the processor or its listener.
        keyboard.setPasswordProcessor(processor);
    }

    public NumberKeyboard getKeyboard() {
        return keyboard;
    }

    public void setOnPswHandledListener(PswHandledListener listener) {
        processor.setOnPswHandledListener(listener);
    }

    public void setDisorganizeMode(boolean on) {
        keyboard.setDisorganizeMode(on);
    }

    public boolean getDisorganizeMode() {
        return keyboard.getDisorganizeMode();
    }

    public void animateOut(Animation.AnimationListener listener) {
        keyboard.animateOut(listener);
    }

    /**
     * Clears typed digits in both parts when the fingerprint prompt takes over, so a later switch
     * back starts empty.
     */
    public void onFingerprintShown() {
        processor.resetInput();
        keyboard.resetInput();
    }

    public void onShownWithoutFingerprint() {
        setVisibility(VISIBLE);
    }

    public void onSwitchedFromFingerprint() {
        setVisibility(VISIBLE);
        keyboard.showWithAnimation(null);
    }
}
