/*
 * Static store for SDK settings and for the values sent as request headers. init must run first:
 * it sets the environment, fills the API URL template, records the app key and id, reads the
 * device id and default locale, and restores any saved access token. Setting a new access token or
 * language rebuilds the API client's request, so calls made afterwards carry the updated headers.
 * The action getters prefix fixed suffixes with the app id.
 */
package com.bugtags.library.biz;

import android.app.Application;
import android.text.TextUtils;

import com.bugtags.library.network.ApiClient;
import com.bugtags.library.network.HttpRequest;
import com.bugtags.library.network.RequestBuilder;
import com.bugtags.library.utils.DeviceIdProvider;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.utils.PreferencesHelper;

import java.util.HashMap;
import java.util.Locale;

public class SdkConfig {

    private static Application application;
    private static ServerEnvironment environment;
    private static String appId;

    private static String apiUrlTemplate = "{HOST}/api";
    private static String apiUrl = apiUrlTemplate;
    private static String sdkVersion = "1.0.4";
    private static String accessToken = "";
    private static String uuid = "";
    private static String appKey = "";

    private static int osType = 2;
    /**
     * Stays 0 until setEventType is called, and BugtagsService reads it once when it is created.
     */
    private static int eventType;
    private static String language = "";

    private static boolean shakeEnabled = true;
    private static boolean screenshotEnabled = true;
    private static boolean fabEnabled = true;

    public static void setEventType(int eventType) {
        SdkConfig.eventType = eventType;
    }

    public static void init(Application application, String appKey, String appId, ServerEnvironment environment) {
        SdkConfig.environment = environment;
        // A null environment throws here, before any other field is set.
        apiUrl = apiUrlTemplate.replace("{HOST}", environment.getUrl());
        SdkConfig.application = application;
        SdkConfig.appKey = appKey;
        SdkConfig.uuid = DeviceIdProvider.getDeviceId(application);
        SdkConfig.language = Locale.getDefault().toString();

        //restore accessToken
        SdkConfig.accessToken = PreferencesHelper.getPreferences(application).getString("x-com.bugtags.library-access_token", "");

        SdkConfig.appId = appId;
        Logger.debug("SdkConfig", "Try load access_token from cache");
    }

    public static void setAccessToken(String accessToken) {
        SdkConfig.accessToken = accessToken;

        // The token is written under the key that init reads, so it survives restarts. This needs
        // application set by init and ApiClient already initialised.
        PreferencesHelper.getEditor(application).putString("x-com.bugtags.library-access_token", accessToken).commit();
        Logger.debug("SdkConfig", "Save access_token");

        HttpRequest request = new RequestBuilder().setUrl(SdkConfig.getApiUrl()).setHeaders(getHeaders()).build();
        ApiClient.getInstance().update(request);
    }

    public static void setShakeEnabled(boolean shakeEnabled) {
        SdkConfig.shakeEnabled = shakeEnabled;
    }

    public static boolean isFabEnabled() {
        return fabEnabled;
    }

    public static void setLanguage(String language) {
        // Empty or unchanged values are ignored, so switching from en_US to fr_FR rebuilds the
        // request, but repeating en_US does not.
        if (!TextUtils.isEmpty(language) && !language.equals(SdkConfig.language)) {
            SdkConfig.language = language;

            HttpRequest request = new RequestBuilder().setUrl(SdkConfig.getApiUrl()).setHeaders(getHeaders()).build();
            ApiClient.getInstance().update(request);
        }
    }

    public static void setFabEnabled(boolean fabEnabled) {
        SdkConfig.fabEnabled = fabEnabled;
    }

    public static boolean isScreenshotEnabled() {
        return screenshotEnabled;
    }

    public static int getEventType() {
        return eventType;
    }

    public static void setScreenshotEnabled(boolean screenshotEnabled) {
        SdkConfig.screenshotEnabled = screenshotEnabled;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static boolean isNonProduction() {
        // Any environment other than PRODUCTION counts as non-production. Calling this before init
        // throws, because environment is still null.
        return environment.equals(ServerEnvironment.PRODUCTION) ? false : true;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getOsType() {
        return osType;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getUuid() {
        return uuid;
    }

    /**
     * Each call builds a new map, so a setter change appears only in requests built after it.
     */
    public static HashMap getHeaders() {
        HashMap map = new HashMap();

        map.put("uuid", getUuid());
        map.put("access-token", getAccessToken());
        map.put("sdk-version", getSdkVersion());
        map.put("os-type", String.valueOf(getOsType()));
        map.put("lang", language);
        map.put("app-key", getAppKey());

        return map;
    }

    public static String getCancelAction() {
        // With appId com.example.app this gives com.example.app.com.bugtags.library.fab.cancel,
        // and before init the prefix reads null.
        return String.format("%s.%s", appId, "com.bugtags.library.fab.cancel");
    }

    public static String getConfirmAction() {
        return String.format("%s.%s", appId, "com.bugtags.library.fab.confirm");
    }

    public static String getPortalAction() {
        return String.format("%s.%s", appId, "com.bugtags.library.fab.portal");
    }

    public static String getReportAction() {
        return String.format("%s.%s", appId, "com.bugtags.library.fab.report");
    }

    public static Application getApplication() {
        return application;
    }

}
