package com.teltedor.ndss.xindong;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
