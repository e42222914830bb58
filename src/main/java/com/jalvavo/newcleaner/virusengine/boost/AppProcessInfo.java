/*
 * Plain data holder for the boost scan; ScanCallback receives these one at a time and then as a
 * list.
 */
package com.jalvavo.newcleaner.virusengine.boost;

import android.content.pm.ApplicationInfo;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A running app: its package, the memory its processes hold (PSS, KB) and its score.
 */
public class AppProcessInfo {
    public ApplicationInfo applicationInfo;
    public long totalPss;
    /**
     * Lint checks through ScoreAnnotation that only 0, 1 or 2 is assigned, at compile time only;
     * nothing stops other values at run time.
     */
    @ScoreAnnotation
    public int score;

    /** 2 a home launcher, 1 an input method, 0 any other app. */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScoreAnnotation {
    }
}
