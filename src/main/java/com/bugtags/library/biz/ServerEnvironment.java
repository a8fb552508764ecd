/*
 * Server environments, each carrying a base URL and a display label. Only the URL has a getter,
 * and SdkConfig.init substitutes it into the API template.
 */
package com.bugtags.library.biz;

public enum ServerEnvironment {

    DEVELOPMENT("https://009.tracker.example:10443", "开发环境"),
    TESTING("https://002.tracker.example", "测试环境"),
    PRODUCTION("https://tracker.example", "正式环境");

    private String url;
    private String label;

    private ServerEnvironment(String url, String label) {
        this.url = url;
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

}
