/*
 * Static helpers that show, hide or toggle the soft keyboard through InputMethodManager, using the
 * window token of the focused view or of a given EditText; focusAndShowKeyboard focuses the field,
 * sets the window to keep the keyboard visible, then toggles it.
 */
package com.jalvavo.basemodule.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideSoftInput(final Activity act) {
        // Hiding is skipped when the whole softInputMode value equals SOFT_INPUT_STATE_HIDDEN, and
        // when nothing has focus, since the window token comes from the focused view.
        if (act != null && act.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (act.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void toggleSoftInput(final EditText view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideSoftInputForView(final EditText view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void focusAndShowKeyboard(final Activity act, final EditText editTextWhichWantsFocus) {
        // The field is made focusable in both modes first so requestFocus() can succeed before the
        // keyboard is toggled for it.
        editTextWhichWantsFocus.setFocusable(true);
        editTextWhichWantsFocus.setFocusableInTouchMode(true);
        editTextWhichWantsFocus.requestFocus();
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        toggleSoftInput(editTextWhichWantsFocus);
    }

}
