package com.pelrirex.mansinthe.share;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.net.c;
import com.sina.weibo.sdk.net.d;

public abstract class BaseWeiboRequest {

    private static final String TAG = BaseWeiboRequest.class.getName();
    protected Context context;
    protected String appKey;
    protected com.sina.weibo.sdk.a.b_2 authInfo;

    public BaseWeiboRequest(Context context, String appKey, com.sina.weibo.sdk.a.b_2 authInfo) {
        super();
        this.context = context;
        this.appKey = appKey;
        this.authInfo = authInfo;
    }

    protected void request(
            final String url,
            final d params,
            final String method,
            c listener) {
        if (null == authInfo || TextUtils.isEmpty(url) || null == params ||
                TextUtils.isEmpty(method) || null == listener) {
            com.sina.weibo.sdk.c.c.c(TAG, "Argument error!");
            return;
        }
        params.a("access_token", authInfo.c());
        com.sina.weibo.sdk.net.a_2 weiboRequest = new com.sina.weibo.sdk.net.a_2(context);
        weiboRequest.a(url, params, method, listener);
    }
}
