package com.veltevan.dreamnauting;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
