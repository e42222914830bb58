/*
 * Store entry for the bundled theme, with the fixed id window_default that ThemeHelper,
 * ThemeItemStatus and the parcel CREATOR all match; it needs no JSON and previews with a colour
 * resource.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.bean.local;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemeInfo;

/**
 * The bundled default theme, listed after the server's themes.
 */
public class ActivityLocalRequestThemeInfo extends RequestThemeInfo {

    public ActivityLocalRequestThemeInfo() {
        super("window_default", "Default");
        thumbnails = new Thumbnails();
        thumbnails.setColorRes(R.color.applock_theme_default);
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
