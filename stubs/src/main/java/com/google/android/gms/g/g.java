// Stand-in for Play services tasks (com.google.android.gms.tasks.Task, not served), under the obfuscated names
// the app calls: b() = isSuccessful, a(listener) = addOnCompleteListener (called on the main thread, as Tasks do).
package com.google.android.gms.g;

import android.os.Handler;
import android.os.Looper;

public class g<T> {
    private boolean complete;
    private boolean successful;
    private T result;
    private Exception exception;
    private final java.util.List<b_2<T>> listeners = new java.util.ArrayList<>();

    /**
     * Completing twice is allowed here; TaskCompletionSource throws.
     */
    public synchronized void setResult(T value) {
        result = value;
        successful = true;
        finish();
    }

    public synchronized void setException(Exception e) {
        exception = e;
        finish();
    }

    private void finish() {
        complete = true;
        for (b_2<T> listener : listeners) {
            post(listener);
        }
        listeners.clear();
    }

    private void post(final b_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** isSuccessful */
    public synchronized boolean b() {
        return complete && successful;
    }

    /**
     * Gives null instead of throwing when the task failed or is pending, unlike the Play services
     * Task.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** addOnCompleteListener */
    public synchronized g<T> a(b_2<T> listener) {
        if (complete) {
            post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }
}
