/*
 * Top-level Gson target for the theme list; getThemes never returns null, because it replaces a
 * null field with an empty list.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme server's answer: {"Themes": [theme, ...]}.
 */
public class RequestThemesInfo {

    @SerializedName("Themes")
    private List<RequestThemeInfo> themes = new ArrayList<>();

    public List<RequestThemeInfo> getThemes() {
        if (themes == null) themes = new ArrayList<>();
        return themes;
    }
}
