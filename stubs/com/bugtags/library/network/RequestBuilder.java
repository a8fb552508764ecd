// Stand-in for the Bugtags SDK's RequestBuilder.
package com.bugtags.library.network;

import java.util.HashMap;

public class RequestBuilder {

    private String url;
    private HashMap headers = new HashMap();

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setHeaders(HashMap headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest build() {
        return new HttpRequest(url, headers);
    }
}
