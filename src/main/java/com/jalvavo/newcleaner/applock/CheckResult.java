/*
 * Carries one CheckCounter; getCounter returns null until setCounter is called.
 */
package com.jalvavo.newcleaner.applock;

/**
 * The app lock status: how many apps are locked out of how many.
 */
public class CheckResult {

    private CheckCounter counter;

    public CheckCounter getCounter() { return counter; }

    public void setCounter(CheckCounter counter) { this.counter = counter; }
}
