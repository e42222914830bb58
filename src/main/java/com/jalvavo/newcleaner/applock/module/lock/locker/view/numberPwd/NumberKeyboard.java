/*
 * Builds a 3-column, 4-row grid of key views and routes taps to a NumberPasswordProcessor and an
 * OnNumberChangedListener. Each key view's tag holds its value, so onClick and press work whatever
 * order the digits are in. The keyboard keeps its own copy of the typed digits, capped at
 * PIN_LENGTH, alongside the processor's, and clears it once a full PIN has gone to a processor.
 * buildKeys runs on every layout-affecting change and, in disorganize mode, on each reset.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.PinThemeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 4x3 PIN keypad: digits, and a back key at the bottom right. Keys go to the
 * NumberPasswordProcessor; the digits so far go to the OnNumberChangedListener. In disorganize
 * (random keyboard) mode the digits are shuffled each time the keypad is reset.
 */
public class NumberKeyboard extends GridLayout implements View.OnClickListener {

    /**
     * Tag values for the back key and the blank cell; any key of 0 or more is a digit.
     */
    private static final int BACK = -1;
    private static final int EMPTY = -2;

    private NumberPasswordProcessor processor;
    private OnNumberChangedListener numberListener;
    private final StringBuilder number = new StringBuilder();
    private boolean disorganize;
    private PinThemeInfo theme;

    public NumberKeyboard(Context context) {
        this(context, null);
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        setRowCount(4);
        setClickable(true);
        buildKeys();
    }

    /**
     * Unshuffled, the rows read 1 2 3 / 4 5 6 / 7 8 9 / blank 0 back. When shuffled, the tenth
     * digit still takes the bottom middle.
     */
    private void buildKeys() {
        removeAllViews();
        List<Integer> digits = new ArrayList<>();
        for (int i = 1; i <= 9; i++) digits.add(i);
        digits.add(0);
        if (disorganize) Collections.shuffle(digits);
        List<Integer> keys = new ArrayList<>(digits.subList(0, 9));
        keys.add(EMPTY);
        keys.add(digits.get(9));
        keys.add(BACK);
        for (int key : keys) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            view.setTag(key);
            if (key == BACK) {
                view.setText("\u232B");
            } else if (key >= 0) {
                view.setText(String.valueOf(key));
            }
            if (theme != null && theme.getNumberIcons() != null && key != EMPTY) {
                // Theme icons are indexed by digit, with index 10 for the back key; the blank cell
                // gets no background and no click listener.
                view.setBackgroundResource(theme.getNumberIcons()[key == BACK ? 10 : key]);
            }
            if (key != EMPTY) view.setOnClickListener(this);
            // Weight 1 with zero size makes all twelve cells share the grid's width and height
            // equally.
            LayoutParams params = new LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = 0;
            addView(view, params);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isClickable()) return;
        int key = (Integer) v.getTag();
        boolean finished = false;
        if (key == BACK) {
            if (number.length() > 0) number.deleteCharAt(number.length() - 1);
            if (processor != null) processor.onDelete();
        } else {
            // Once PIN_LENGTH digits are in, further digits are ignored until the buffer is
            // cleared.
            if (number.length() >= NumberPasswordProcessor.PIN_LENGTH) return;
            number.append(key);
            // Example: after 1, 2, 3, pressing 4 makes "1234" and finished is true; the processor
            // checks it and the listener gets ("1234", true).
            finished = number.length() >= NumberPasswordProcessor.PIN_LENGTH;
            if (processor != null) processor.onDigit(key);
        }
        if (numberListener != null) numberListener.onNumberChanged(number.toString(), finished);
        // Cleared only when a processor took the full PIN; without one, the four digits stay and
        // new digits are ignored until reset.
        if (finished && processor != null && number.length() >= NumberPasswordProcessor.PIN_LENGTH) {
            number.setLength(0);
        }
    }

    /** Types one key: a digit 0-9, or -1 for back. */
    public void press(int key) {
        // Finds the key by tag, so it hits the right view in a shuffled layout; a key with no view
        // does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Integer.valueOf(key).equals(child.getTag())) {
                onClick(child);
                return;
            }
        }
    }

    public void setPasswordProcessor(NumberPasswordProcessor processor) {
        this.processor = processor;
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        this.numberListener = listener;
    }

    public void reset() {
        resetInput();
    }

    /**
     * Clears only this keyboard's digits, not the processor's, and reshuffles when disorganize
     * mode is on.
     */
    public void resetInput() {
        number.setLength(0);
        if (disorganize) buildKeys();
    }

    public void refresh() {
        buildKeys();
    }

    /**
     * Rebuilds at once, so the new order or the fixed layout shows immediately.
     */
    public void setDisorganizeMode(boolean on) {
        disorganize = on;
        buildKeys();
    }

    public boolean getDisorganizeMode() {
        return disorganize;
    }

    public void setInputVisible(boolean random) {
        setDisorganizeMode(random);
    }

    public void setTheme(PinThemeInfo theme) {
        this.theme = theme;
        buildKeys();
    }

    public void startShowAnimation(Animator.AnimatorListener listener) {
        showWithAnimation(listener);
    }

    /**
     * The same 300 ms fade-in as the pattern view.
     */
    public void showWithAnimation(Animator.AnimatorListener listener) {
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).setListener(listener).start();
    }

    public void hideWithAnimation(final Animation.AnimationListener listener) {
        animateOut(listener);
    }

    public void playUnlockAnimation(Animation.AnimationListener listener) {
        animateOut(listener);
    }

    public void animateOut(Animation.AnimationListener listener) {
        LockPatternView.fadeOut(this, listener);
    }
}
