/*
 * Computes a whole percentage by truncating integer division.
 */
package com.jalvavo.newcleaner.junk.utils;

public class JunkPercentCalculator {
    /** The share of total that junk takes, in whole percent; 0 when either is unknown. */
    public static int calculatePercent(long junk, long total) {
        if (junk <= 0 || total <= 0) {
            return 0;
        }
        // For example, 3 GiB of junk on 64 GiB gives 300 / 64, which truncates to 4.
        return (int) (junk * 100 / total);
    }
}
