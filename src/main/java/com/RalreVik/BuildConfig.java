package com.RalreVik;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
