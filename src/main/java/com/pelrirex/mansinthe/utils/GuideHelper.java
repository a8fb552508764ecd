/*
 * Provides static wrappers around the com.tencent.stat StatService and StatConfig. They report
 * custom events, mark session pause and resume, and configure reporting once at startup.
 */
package com.pelrirex.mansinthe.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.mansinthe.MyApplication;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

public class GuideHelper {
    /**
     * 统计事件
     */
    public static void trackEvent(Context context, String event) {
        // Passes an empty string as the event value.
        StatService.trackCustomEvent(context, event, "");
    }

    public static void trackEventWithValue(Context context, String event, String value) {
        StatService.trackCustomEvent(context, event, value);
    }

    public static void trackNonEmptyEvent(Context context, String event) {
        // Unlike trackEvent, this drops null or empty event names and calls the overload that
        // takes no value.
        if (!TextUtils.isEmpty(event)) {
            StatService.trackCustomEvent(context, event);
        }
    }

    public static void pauseSession(Context context) {
        StatService.onPause(context);
    }

    public static void resumeSession(Context context) {
        StatService.onResume(context);
    }

    /**
     * The onCreate event is tracked before the send strategy and the other settings below are
     * applied.
     */
    public static void startSession(Context context) {
        // 上报启动事件
        StatService.trackCustomEvent(context, "onCreate", "");

        // 设置发送策略为启动时
        StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);

        StatConfig.setAutoExceptionCaught(true);

        StatConfig.setEnableSmartReporting(true);

        StatConfig.setInstallChannel(context, null);

        StatService.testSpeed(context);

        StatConfig.setDebugEnable(false);
        //设置用户辨识ID
        if (MyApplication.getUser() != null) {
            StatConfig.setCustomUserId(context, MyApplication.getUser().getUid());
        }
    }

}
