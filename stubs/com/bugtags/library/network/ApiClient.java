// Stand-in for the Bugtags SDK's ApiClient: holds the request template the SDK's REST calls use.
package com.bugtags.library.network;

import android.app.Application;

public class ApiClient {

    private static ApiClient instance;
    private final Application application;
    private HttpRequest request;

    private ApiClient(Application application, HttpRequest request) {
        this.application = application;
        this.request = request;
    }

    public static synchronized void init(Application application, HttpRequest request) {
        instance = new ApiClient(application, request);
    }

    public static synchronized ApiClient getInstance() {
        return instance;
    }

    public synchronized void update(HttpRequest request) {
        this.request = request;
    }
}
