/*
 * Wraps Android resource lookups so that failures such as an unknown id or a null context yield a
 * fallback (an empty string, 0 or null) instead of an exception. It also converts dp and sp values
 * to pixels.
 */
package com.jalvavo.basemodule.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.jalvavo.basemodule.log.Logger;

/**
 * 类描述：资源相关处理类
 */
public class ResourceUtils {

    /**
     * 获取String资源
     */
    public static final String getString2(Context context, int id) {
        // Both the context and its Resources are checked before the lookup. Any exception from
        // getString is printed and also mapped to the empty string.
        if (context == null || context.getResources() == null) {
            return "";
        }
        try {
            return context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取String资源并格式化
     */
    public static final String getFormattedString(Context context, int id, Object... formatArgs) {
        if (context == null || context.getResources() == null) {
            return "";
        }
        // formatArgs are applied by Resources.getString; a mismatch with the format specifiers
        // throws, and the exception is logged through Logger rather than printed.
        try {
            return context.getResources().getString(id, formatArgs);
        } catch (Exception e) {
            Logger.logStackTrace(e);
            return "";
        }
    }

    /**
     * 获取Color资源
     */
    public static final int getColor2(Context context, int id) {
        // There is no null check here: a null context throws NullPointerException inside the try,
        // which the catch turns into 0, the same value returned for an unknown id.
        try {
            return context.getResources().getColor(id);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取ColorStateList资源
     */
    public static final ColorStateList getColorStateList2(Context context, int id) {
        // A null context or a missing id yields null, so callers have to check the result.
        try {
            return context.getResources().getColorStateList(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取Drawable对象
     */
    public static final Drawable getDrawable2(Context context, int id) {
        // As with getColorStateList2, any failure including a null context returns null.
        try {
            return context.getResources().getDrawable(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * dimen
     */
    public static int getDimensionOffset(Context context, int id) {
        try {
            return context.getResources().getDimensionPixelOffset(id);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * dp转px，失败时按原值四舍五入返回
     */
    public static int dpToPx(Context context, float dipValue) {
        // The fallback assumes a density of 1, so if the display metrics cannot be read, 10dp
        // returns 10 px; with density 1.5, 3dp becomes (int)(4.5 + 0.5) = 5. Adding 0.5 before the
        // int cast rounds half-up only for non-negative values, because the cast truncates toward
        // zero.
        int px = (int) (dipValue + 0.5f);
        try {
            px = (int) (context.getResources().getDisplayMetrics().density * dipValue + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

    /**
     * sp转px，失败时按原值返回
     */
    public static int spToPx(Context context, int spValue) {
        // Same pattern as dpToPx, but scaled by scaledDensity, which also reflects the user's
        // font-size setting.
        int px = (int) (spValue + 0.5f);
        try {
            px = (int) (context.getResources().getDisplayMetrics().scaledDensity * spValue + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

}
