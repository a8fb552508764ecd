// Stand-in for the Bugtags SDK's AuthClient: the cached sign-in of a Bugtags member; none is ever made here (null).
package com.bugtags.library.rest;

import com.bugtags.library.utils.JsonNode;

public class AuthClient {

    public static JsonNode getAuthData() {
        return null;
    }
}
