package com.zalviro.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
