/*
 * Keeps the PIN digits typed so far and draws PIN_LENGTH dots, filled for each typed digit.
 * NumberKeyboard feeds it through onDigit and onDelete. On the fourth digit it checks the PIN with
 * PasswordManager when a listener is set, and it clears itself on a wrong PIN.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.newcleaner.applock.common.PasswordManager;

/**
 * Collects the PIN digits typed on a NumberKeyboard and shows one dot per digit. When a listener
 * is set, a complete PIN is checked against the stored one and the result reported.
 */
public class NumberPasswordProcessor extends View {

    public static final int PIN_LENGTH = 4;

    private final StringBuilder digits = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PswHandledListener listener;
    /**
     * Keeps the dots red until the next digit or a reset.
     */
    private boolean error;

    public NumberPasswordProcessor(Context context) {
        this(context, null);
    }

    public NumberPasswordProcessor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPswHandledListener(PswHandledListener listener) {
        this.listener = listener;
    }

    public String getInput() {
        return digits.toString();
    }

    /** Adds a digit; returns true when the PIN is complete. */
    boolean onDigit(int digit) {
        // A full buffer is left as it is; after a correct PIN the digits stay until resetInput.
        if (digits.length() >= PIN_LENGTH) return true;
        error = false;
        digits.append(digit);
        invalidate();
        if (digits.length() < PIN_LENGTH) return false;
        // Without a listener nothing is checked and the four digits stay.
        if (listener != null) {
            boolean success = PasswordManager.getInstance(getContext()).checkPinPwd(digits.toString());
            if (!success) showError();
            listener.onPswHandled(success);
        }
        return true;
    }

    void onDelete() {
        if (digits.length() > 0) digits.deleteCharAt(digits.length() - 1);
        invalidate();
    }

    public void reset() {
        resetInput();
    }

    public void resetInput() {
        digits.setLength(0);
        error = false;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /** Shows the entered dots in the error colour and clears the input. */
    public void showError() {
        digits.setLength(0);
        error = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots are spaced width/5 apart; e.g. a width of 500 puts centres at 100, 200, 300 and
        // 400, each with radius height/6.
        float radius = getHeight() / 6f;
        float step = getWidth() / (float) (PIN_LENGTH + 1);
        for (int i = 0; i < PIN_LENGTH; i++) {
            paint.setStyle(i < digits.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(error ? Color.RED : Color.GRAY);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, radius, paint);
        }
    }
}
