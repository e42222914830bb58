/*
 * ArgbEvaluator keeps no state between evaluate calls, so the single instance here serves any
 * number of colour animators.
 */
package com.jalvavo.newcleaner.UI.util;

import android.animation.ArgbEvaluator;

/**
 * One shared evaluator that blends two ARGB colours, for colour animations.
 */
public class ColorEvaluator {
    private static final ArgbEvaluator instance = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return instance;
    }
}
