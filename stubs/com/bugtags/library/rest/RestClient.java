// Stand-in for the Bugtags SDK's RestClient. The report server is not rebuilt: there is no cached init data (null) and
// loadInitData reports, on the main thread, that the server can't be reached.
package com.bugtags.library.rest;

import android.os.Handler;
import android.os.Looper;

import com.bugtags.library.biz.InitDataErrorCallback;
import com.bugtags.library.utils.JsonNode;
import com.bugtags.library.vender.volley.x;

public class RestClient {

    public static JsonNode getInitData() {
        return null;
    }

    public static void loadInitData(x listener, final InitDataErrorCallback errorCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                errorCallback.onError(new Exception("report server not available"));
            }
        });
    }
}
