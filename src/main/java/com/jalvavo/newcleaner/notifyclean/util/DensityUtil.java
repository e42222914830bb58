/*
 * A static holder filled once by init. Until then screenWidth and screenHeight are 0 and dp2px
 * uses density 1.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion, read once from the application's display metrics.
 */
public class DensityUtil {
    public static int screenWidth;
    public static int screenHeight;
    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * density + 0.5f);
    }
}
