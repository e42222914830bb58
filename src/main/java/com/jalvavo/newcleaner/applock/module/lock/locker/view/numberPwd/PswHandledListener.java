/*
 * Gets the PasswordManager check result of each complete PIN.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd;

/**
 * Told whether a complete PIN was right.
 */
public interface PswHandledListener {
    void onPswHandled(boolean isSuccess);
}
