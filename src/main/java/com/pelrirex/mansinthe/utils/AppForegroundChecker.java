/*
 * Keeps one static, unsynchronized flag for whether the app is open, set and read by any caller.
 */
package com.pelrirex.mansinthe.utils;

public class AppForegroundChecker {

    public static boolean appOpen = false;

    public static boolean isAppOpen() {
        return appOpen;
    }

    public static void setAppOpen(boolean appOpen) {
        AppForegroundChecker.appOpen = appOpen;
    }
}
