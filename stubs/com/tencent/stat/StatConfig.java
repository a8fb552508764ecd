// Stand-in for Tencent MTA's StatConfig: the settings are kept (and readable); nothing is reported.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static StatReportStrategy statSendStrategy = StatReportStrategy.APP_LAUNCH;
    private static boolean autoExceptionCaught = true;
    private static boolean enableSmartReporting = true;
    private static boolean debugEnable;
    private static String installChannel;
    private static String customUserId;

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        statSendStrategy = strategy;
    }

    public static StatReportStrategy getStatSendStrategy() {
        return statSendStrategy;
    }

    public static void setAutoExceptionCaught(boolean enable) {
        autoExceptionCaught = enable;
    }

    public static boolean isAutoExceptionCaught() {
        return autoExceptionCaught;
    }

    public static void setEnableSmartReporting(boolean enable) {
        enableSmartReporting = enable;
    }

    public static boolean isEnableSmartReporting() {
        return enableSmartReporting;
    }

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }

    public static String getInstallChannel(Context context) {
        return installChannel;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setCustomUserId(Context context, String userId) {
        customUserId = userId;
    }

    public static String getCustomUserId(Context context) {
        return customUserId;
    }
}
