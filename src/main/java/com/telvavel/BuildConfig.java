package com.telvavel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
