/*
 * Wraps a window's content so that the root itself can take focus and report every key release to
 * one registered handler.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root of an unlock window: holds the inflated layout and hands key events to the window.
 */
public class LockContentView extends FrameLayout {

    public interface KeyEventHandler {
        void onKeyEvent(KeyEvent event);
    }

    private KeyEventHandler keyEventHandler;

    public LockContentView(Context context, View content) {
        super(context);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Focusable in touch mode so the root can hold focus and receive key events such as Back.
        setFocusableInTouchMode(true);
    }

    public void setOnkeyDownListener(KeyEventHandler handler) {
        keyEventHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP reaches the handler, so each press is reported once; every event still
        // goes through normal dispatch, whose result is returned.
        if (keyEventHandler != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyEventHandler.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
