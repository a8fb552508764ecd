// Stand-in for the old WeChat SDK's IWXAPI. There is no WeChat here: the API answers as on a phone without the WeChat app
// (not installed, registerApp/sendReq false, no intent of WeChat's to handle), so nothing is ever called back.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
