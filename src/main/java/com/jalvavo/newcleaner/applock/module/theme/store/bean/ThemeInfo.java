/*
 * Gson writes this into LockPreferences through ThemeManager and ThemeHelper, so renaming a field
 * changes the stored JSON key, and themes already stored lose that value.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.bean;

/**
 * A lock-window theme: its id, when it was in use, its background and the pattern and PIN styles.
 */
public class ThemeInfo {

    private String id;
    /**
     * Epoch milliseconds from System.currentTimeMillis, with 0 meaning unset. ThemeHelper.apply
     * relies on 0 to stamp the start only once, and endTime is set when the theme moves to
     * history.
     */
    private long beginTime;
    private long endTime;
    private int backgroundResId;
    /**
     * Colour string such as #000000, parsed by ThemeItemStatus.getBackgroundColor.
     */
    private String backgroundColorValue;
    private PatternThemeInfo patternTheme;
    private PinThemeInfo pinTheme;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public long getBeginTime() { return beginTime; }
    public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getBackgroundResId() { return backgroundResId; }
    public void setBackgroundResId(int res) { this.backgroundResId = res; }
    public String getBackgroundColorValue() { return backgroundColorValue; }
    public void setBackgroundColorValue(String value) { this.backgroundColorValue = value; }
    public PatternThemeInfo getPatternTheme() { return patternTheme; }
    public void setPatternTheme(PatternThemeInfo patternTheme) { this.patternTheme = patternTheme; }
    public PinThemeInfo getPinTheme() { return pinTheme; }
    public void setPinTheme(PinThemeInfo pinTheme) { this.pinTheme = pinTheme; }
}
