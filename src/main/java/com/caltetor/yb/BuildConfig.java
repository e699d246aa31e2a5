package com.caltetor.yb;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
