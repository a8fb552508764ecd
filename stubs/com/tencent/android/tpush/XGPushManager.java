// Stand-in for Tencent XG push's XGPushManager. There is no push service here: registerPush records the account
// (getRegisteredAccount) and reports success on the main thread; deliverTextMessage hands a text message to the
// app's XGPushBaseReceiver as the push service would (a broadcast, ACTION_PUSH_MESSAGE, to the app's package);
// an activity started with EXTRA_CUSTOM_CONTENT is reported by onActivityStarted as a tapped notification.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    private static volatile String registeredAccount;

    /**
     * No server is contacted: the account is kept and onSuccess always follows on the main thread
     * with flag 0, while XG push can answer onFail.
     */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        registeredAccount = account;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(TOKEN, 0);
                }
            });
        }
    }

    /** The account of the last registerPush ("*" registers the device without an account). */
    public static String getRegisteredAccount() {
        return registeredAccount;
    }

    /**
     * The same random value is given before and after registerPush, and it changes whenever the
     * process restarts, while XG push gives the device token its server assigned.
     */
    public static String getToken(Context context) {
        return TOKEN;
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        XGPushClickedResult result = new XGPushClickedResult();
        result.actionType = XGPushClickedResult.NOTIFACTION_CLICKED_TYPE;
        result.title = intent.getStringExtra(EXTRA_TITLE);
        result.content = intent.getStringExtra(EXTRA_CONTENT);
        result.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        intent.removeExtra(EXTRA_CUSTOM_CONTENT);
        return result;
    }

    public static void onActivityStoped(Activity activity) {
    }

    /** As the push service: hands a pass-through message to the app's XGPushBaseReceiver. */
    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }
}
