/*
 * Static helpers for dialogs and the soft keyboard: showDialog and dismissDialog do nothing when
 * the host activity is finishing or the dialog is already in the wanted state, setDialogWidth sets
 * a fixed width through dpToPx, and showKeyboardFor focuses a field before asking the input method
 * to show.
 */
package com.jalvavo.basemodule.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DialogUtils {
    /**
     * 正确弹出Activity的对话框
     *
     * @param dialog
     */
    public static void showDialog(Dialog dialog) {
        // A null dialog is ignored, and any Throwable from the checks or from show() is caught and
        // dropped, so the caller never sees an error.
        if (dialog != null) {
            try {
                Context context = dialog.getContext();
                // The finishing test runs only when the dialog's context is an Activity; any other
                // context goes straight to the isShowing test.
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }

                if (dialog.isShowing()) {
                    return;
                }
                dialog.show();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * 正确关闭Activity的对话框
     *
     * @param dialog
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                Context context = dialog.getContext();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }

                // Same guards as showDialog in reverse: a dialog that is not showing is left
                // alone.
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * 设置弹出框width为308dp
     *
     * @param mActivity
     * @param dialog
     */
    public static void setDialogWidth(Activity mActivity, Dialog dialog) {
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is always 308 dp converted with the activity's density, e.g. 616 px at density
        // 2.0; the dialog must already have a window.
        p.width = DialogUtils.dpToPx(mActivity, 308);
        dialog.getWindow().setAttributes(p);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 1 dp at density 1.5
        // gives 1.5 + 0.5 = 2 px.
        return (int) (dp * scale + 0.5f);
    }
    /**show keyboard for edittext
     * @param edittext
     *
     */
    public static void showKeyboardFor(EditText edittext) {
        if (edittext != null) {
            // Both focus flags are set first because requestFocus() has no effect on a view that
            // cannot take focus.
            edittext.setFocusable(true);
            edittext.setFocusableInTouchMode(true);
            edittext.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edittext, 0);
        }
    }
}
