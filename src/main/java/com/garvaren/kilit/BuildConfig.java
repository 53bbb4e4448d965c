package com.garvaren.kilit;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
