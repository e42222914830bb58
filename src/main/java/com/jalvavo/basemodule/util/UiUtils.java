/*
 * Small view helpers: density conversions that return floats, animator teardown, a status-bar
 * colour setter guarded by API level and activity state, and a span that sizes a whole string in
 * dp.
 */
package com.jalvavo.basemodule.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

public class UiUtils {
    /**
     * The 0.5 offset is added but the result stays a float, so 10dp at density 2 returns 20.5;
     * spToPx adds no offset.
     */
    public static float dpToPx(Resources resources, float dp) {
        return (dp * resources.getDisplayMetrics().density) + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        return resources.getDisplayMetrics().scaledDensity * sp;
    }

    public static void cancelAnimator(Animator animator) {
        if (animator != null) {
            // Listeners are removed before cancel, so the cancel and end callbacks that cancel
            // triggers reach no listener.
            animator.removeAllListeners();
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).removeAllUpdateListeners();
            }
            animator.cancel();
        }
    }


    public static void setStatusBarColor2(Activity activity, int color) {
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        if (activity == null || activity.isFinishing()) return;

        activity.getWindow().setStatusBarColor(color);
    }

    public static CharSequence createSizedText(String digitsStr, int digitSize) {
        final SpannableString input = new SpannableString(digitsStr);
        // Passing true makes the size dp-based. The span covers the whole string, and
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of it.
        final AbsoluteSizeSpan sizeSpanDigit = new AbsoluteSizeSpan(digitSize, true);
        input.setSpan(sizeSpanDigit, 0, digitsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return input;
    }
}
