/*
 * Base for Weibo API calls that share one context, app key and access token. Subclasses call
 * request, which checks its arguments, adds the token to params as access_token and hands the call
 * to AsyncWeiboRunner, so the listener hears back asynchronously.
 */
package com.pelrirex.mansinthe.share;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

public abstract class BaseWeiboRequest {

    private static final String TAG = BaseWeiboRequest.class.getName();
    protected Context context;
    protected String appKey;
    protected Oauth2AccessToken authInfo;

    public BaseWeiboRequest(Context context, String appKey, Oauth2AccessToken authInfo) {
        super();
        this.context = context;
        this.appKey = appKey;
        this.authInfo = authInfo;
    }

    protected void request(
            final String url,
            final WeiboParameters params,
            final String method,
            RequestListener listener) {
        // A null token, params or listener, or an empty url or method, only logs an error and
        // returns, so the listener is never called.
        if (null == authInfo || TextUtils.isEmpty(url) || null == params ||
                TextUtils.isEmpty(method) || null == listener) {
            LogUtil.e(TAG, "Argument error!");
            return;
        }
        params.put("access_token", authInfo.getToken());
        AsyncWeiboRunner weiboRequest = new AsyncWeiboRunner(context);
        weiboRequest.requestAsync(url, params, method, listener);
    }
}
