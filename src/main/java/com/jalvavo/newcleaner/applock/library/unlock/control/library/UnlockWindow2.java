/*
 * Activity-like calls that let a window be driven without being an activity: create and resume
 * with a Bundle, set content and find views, start activities, hide, and react to state changes.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * An unlock window shown over other apps; UnlockManager creates and drives it.
 */
public interface UnlockWindow2 {

    void onCreate(Bundle savedState);

    void onResume(Bundle savedState);

    void setContentView(int resId);

    View findViewById(int id);

    void startActivity2(Intent intent);

    boolean isHidden();

    void hide();

    Context getContext();

    int getOrientation();

    void onStateChanged(int state);
}
