package com.bellatra.banglacric;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
