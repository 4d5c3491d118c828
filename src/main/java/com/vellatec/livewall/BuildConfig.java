package com.vellatec.livewall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
