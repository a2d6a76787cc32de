package com.belronor.jnmdemo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
