/*
 * Converts dp to pixels with the density of the system resources, rounding to the nearest pixel.
 */
package com.jalvavo.newcleaner.junk.utils;

import android.content.res.Resources;

public class DimenUtils {

    /** dp in whole pixels of this screen, e.g. 6 dp at density 2 gives 12. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
