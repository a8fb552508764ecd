// Stand-in for the Weibo SDK's WeiboParameters: the parameters of an Open API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {

    private final String appKey;
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }
}
