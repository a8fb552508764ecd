package com.pelrirex.mansinthe.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.mansinthe.MyApplication;
import com.tencent.stat.c;

public class GuideHelper {
    /**
     * 统计事件
     */
    public static void trackEvent(Context context, String event) {
        com.tencent.stat.h.a(context, event, "");
    }

    public static void trackEventWithValue(Context context, String event, String value) {
        com.tencent.stat.h.a(context, event, value);
    }

    public static void trackNonEmptyEvent(Context context, String event) {
        if (!TextUtils.isEmpty(event)) {
            com.tencent.stat.h.a(context, event);
        }
    }

    public static void pauseSession(Context context) {
        com.tencent.stat.h.a(context);
    }

    public static void resumeSession(Context context) {
        com.tencent.stat.h.b(context);
    }

    public static void startSession(Context context) {
        // 上报启动事件
        com.tencent.stat.h.a(context, "onCreate", "");

        // 设置发送策略为启动时
        c.a(com.tencent.stat.g.APP_LAUNCH);

        c.c(true);

        c.d(true);

        c.b(context, null);

        com.tencent.stat.h.c(context);

        c.a(false);
        //设置用户辨识ID
        if (MyApplication.getUser() != null) {
            c.a(context, MyApplication.getUser().getUid());
        }
    }

}
