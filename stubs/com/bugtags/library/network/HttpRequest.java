// Stand-in for the Bugtags SDK's HttpRequest: the template (URL and headers) of the SDK's API requests.
package com.bugtags.library.network;

import java.util.HashMap;

public class HttpRequest {

    final String url;
    final HashMap headers;

    HttpRequest(String url, HashMap headers) {
        this.url = url;
        this.headers = headers;
    }
}
