package com.lanvalio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
