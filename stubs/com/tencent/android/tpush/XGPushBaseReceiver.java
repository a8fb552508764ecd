// Stand-in for Tencent XG push's XGPushBaseReceiver: the app's receiver of push messages. A broadcast with
// action ACTION_PUSH_MESSAGE (as XGPushManager.deliverTextMessage sends) becomes onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    /**
     * Only a push-message broadcast is handled, so the callbacks below are never called here,
     * while XG push also reports registration, tag and notification events through them.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            XGPushTextMessage message = new XGPushTextMessage();
            message.title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
            message.content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
            message.customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
            onTextMessage(context, message);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
