/*
 * Mutable holder of drawable resource ids for one PIN keypad style, tagged with the id of the
 * theme it belongs to.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.bean;

/**
 * Images of the PIN keyboard in a theme: digit keys 0-9 plus the back key (index 10), normal and
 * pressed, and the entered-digit indicator.
 */
public class PinThemeInfo {

    private String themeId;
    /**
     * Resource ids default to 0 and the icon arrays to null, which is how ThemeHelper's default
     * theme leaves them, so readers must handle both.
     */
    private int indicatorDefaultRes;
    private int indicatorClickRes;
    private int indicatorFailRes;
    private int[] numberIcons;
    private int[] numberClickIcons;

    public String getThemeId() { return themeId; }
    public void setThemeId(String themeId) { this.themeId = themeId; }
    public int getIndicatorDefaultRes() { return indicatorDefaultRes; }
    public void setIndicatorDefaultRes(int res) { this.indicatorDefaultRes = res; }
    public int getIndicatorClickRes() { return indicatorClickRes; }
    public void setIndicatorClickRes(int res) { this.indicatorClickRes = res; }
    public int getIndicatorFailRes() { return indicatorFailRes; }
    public void setIndicatorFailRes(int res) { this.indicatorFailRes = res; }
    public int[] getNumberIcons() { return numberIcons; }
    /**
     * Keeps the caller's own array, not a copy, so later changes to that array show through.
     */
    public void setNumberIcons(int[] icons) { this.numberIcons = icons; }
    public int[] getNumberClickIcons() { return numberClickIcons; }
    public void setNumberClickIcons(int[] icons) { this.numberClickIcons = icons; }
}
