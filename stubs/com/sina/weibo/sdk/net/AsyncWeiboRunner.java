// Stand-in for the Weibo SDK's AsyncWeiboRunner. There is no Weibo server here: every request reports, on the main thread,
// onWeiboException (network unavailable).
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    /**
     * Only listener is used, while the Weibo SDK sends url, params and httpMethod as an HTTP
     * request.
     */
    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("网络不可用"));
            }
        });
    }
}
