package com.coder.tssf.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
