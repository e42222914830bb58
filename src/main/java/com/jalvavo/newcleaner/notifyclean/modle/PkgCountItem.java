/*
 * Holds a package name, its count and an icon, each set through plain setters.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.graphics.drawable.Drawable;

/**
 * A row of pk_noti_count with the app's icon.
 */
public class PkgCountItem {
    private String pkgName;
    private int count;
    /**
     * Set by the caller; this class never loads the icon itself.
     */
    private Drawable icon;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
