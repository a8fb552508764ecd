/*
 * Builds image URLs by appending a resize suffix to a base URL, for example size 80 yields
 * …@1e_80w_80h_1c_0i_1o_85Q_1x.jpg.
 */
package com.bugtags.library.biz;

public class ImageUrlBuilder {

    public static ServerEnvironment environment = ServerEnvironment.PRODUCTION;

    public static String getImageUrl(String baseUrl, int size) {
        return getImageUrl(baseUrl, size, size);
    }

    public static String getImageUrl(String baseUrl, int width, int height) {
        return String.format("%s@1e_%dw_%dh_1c_0i_1o_85Q_1x.jpg", baseUrl, width, height);
    }

}
