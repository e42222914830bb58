/*
 * Holds an app's package, label and allowed flag, and fetches its icon on demand through
 * IconCache.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.graphics.drawable.Drawable;

import com.jalvavo.newcleaner.notifyclean.util.IconCache;

/**
 * An installed app as the engine sees it. cleanable is true when the app is on the allowed list
 * (its notifications pass through).
 */
public class AppIconInfo {
    /**
     * Kept only to look the icon up; no getter exposes it.
     */
    private String pkgName;
    private String label;
    private boolean cleanable;

    public AppIconInfo(String pkgName, String label, boolean cleanable) {
        this.pkgName = pkgName;
        this.label = label;
        this.cleanable = cleanable;
    }

    public boolean isCleanable() {
        return cleanable;
    }

    public void setCleanable(boolean cleanable) {
        this.cleanable = cleanable;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Asks the shared IconCache on each call, so this object never stores a Drawable itself.
     */
    public Drawable getIcon() {
        return IconCache.getInstance().getIcon(pkgName);
    }
}
