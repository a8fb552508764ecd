// Stand-in for the QQ Open SDK's Tencent. There is no QQ here: login answers, on the main thread, as on a phone
// without the QQ app (onError, errorCode -6), no session is ever valid, and Open API requests report the network
// as unavailable (on a worker thread, as the SDK calls back).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.utils.HttpUtils;

public class Tencent {

    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", null));
            }
        });
        return 0;
    }

    public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
            Object state) {
        new Thread() {
            @Override
            public void run() {
                listener.onNetworkUnavailableException(new HttpUtils.NetworkUnavailableException("网络不可用"));
            }
        }.start();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
