// Stand-in for Tencent XG push's XGPushRegisterResult: the device token and account of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    String token;
    String account;

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
