package com.rallevia.wifihotspot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
