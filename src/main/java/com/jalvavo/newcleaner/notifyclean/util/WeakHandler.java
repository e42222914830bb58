/*
 * A generic Handler subclass that keeps only a WeakReference to its owner; message code reads
 * getReference().get() and must expect null once the owner is collected. The no-argument super
 * constructor binds it to the looper of the thread that creates it.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that holds its owner weakly, so queued messages don't keep it alive.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakHandler(T owner) {
        reference = new WeakReference<>(owner);
    }

    public WeakReference<T> getReference() {
        return reference;
    }
}
