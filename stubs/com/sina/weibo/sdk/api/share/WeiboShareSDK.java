// Stand-in for the Weibo SDK's WeiboShareSDK. There is no Weibo here: the share API answers as on a phone without the
// Weibo app (not installed, nothing to handle); a share needing sign-in reports onWeiboException on the main thread.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    /**
     * appKey and context are ignored and every answer is fixed, while the Weibo SDK registers the
     * key and checks the installed Weibo app.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                    final WeiboAuthListener authListener) {
                if (authListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            authListener.onWeiboException(new WeiboException("未安装微博客户端"));
                        }
                    });
                }
                return false;
            }
        };
    }
}
