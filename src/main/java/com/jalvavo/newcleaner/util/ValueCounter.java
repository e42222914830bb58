/*
 * Base that holds the animation duration and listener used by subclasses such as CountingAnimator;
 * Listener receives values through onValue and a final onFinished.
 */
package com.jalvavo.newcleaner.util;

public abstract class ValueCounter {
    protected long duration;
    protected Listener listener;

    public ValueCounter(long duration, Listener listener) {
        this.duration = duration;
        this.listener = listener;
    }


    public interface Listener<T> {
        public void onFinished();

        public void onValue(T value);
    }
}
