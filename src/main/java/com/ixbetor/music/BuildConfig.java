package com.ixbetor.music;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
