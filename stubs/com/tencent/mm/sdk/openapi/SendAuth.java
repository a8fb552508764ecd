// Stand-in for the old WeChat SDK's SendAuth: signing in with WeChat.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String userName;
        public String code;
        public String state;
        public String url;
    }
}
