/*
 * Gets the typed digits after every key; isFinish is true once PIN_LENGTH digits are in.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd;

/**
 * Told the digits typed so far; isFinish when the PIN is complete.
 */
public interface OnNumberChangedListener {
    void onNumberChanged(String number, boolean isFinish);
}
