package com.pelrirex.mansinthe.utils;

public class AppForegroundChecker {

    public static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AppForegroundChecker.enabled = enabled;
    }
}
