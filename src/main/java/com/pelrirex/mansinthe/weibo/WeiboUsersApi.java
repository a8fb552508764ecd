/*
 * Requests one Weibo user's profile. getUsers puts the uid into parameters built with the app key
 * and sends a GET to users/show through the inherited request method; the given listener receives
 * the reply.
 */
package com.pelrirex.mansinthe.weibo;

import android.content.Context;

import com.pelrirex.mansinthe.share.BaseWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo Open API users/show: the profile of one user, answered as JSON (see WeiboUser.parse).
 */
public class WeiboUsersApi extends BaseWeiboRequest {
    private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";

    public WeiboUsersApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void getUsers(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("uid", uid);
        request(SHOW_URL, params, "GET", listener);
    }
}
