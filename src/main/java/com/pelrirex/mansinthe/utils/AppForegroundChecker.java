package com.pelrirex.mansinthe.utils;

public class AppForegroundChecker {

    public static boolean enabled = false;

    public static boolean isAppOpen() {
        return enabled;
    }

    public static void setAppOpen(boolean enabled) {
        AppForegroundChecker.enabled = enabled;
    }
}
