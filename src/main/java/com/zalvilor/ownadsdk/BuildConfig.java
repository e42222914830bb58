package com.zalvilor.ownadsdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
