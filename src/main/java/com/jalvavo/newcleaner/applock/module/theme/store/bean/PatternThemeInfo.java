/*
 * Immutable set of three ARGB colour ints, as returned by getColor or Color.parseColor; both
 * builders shown pass the regular colour as the success colour too.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.bean;

/**
 * Colours of the pattern view in a theme.
 */
public class PatternThemeInfo {

    private int regularColor;
    private int errorColor;
    private int successColor;

    public PatternThemeInfo(int regularColor, int errorColor, int successColor) {
        this.regularColor = regularColor;
        this.errorColor = errorColor;
        this.successColor = successColor;
    }

    public int getRegularColor() { return regularColor; }
    public int getErrorColor() { return errorColor; }
    public int getSuccessColor() { return successColor; }
}
