/*
 * Extends ApiClient with a loading dialog and with signed requests against ApiUrls.baseUrl. get
 * and post first check the stored server-time interval. When it equals "-158" they run
 * ServerTimeSyncer and send from its onSynced callback; otherwise they send at once. doGet and
 * doPost add a time, the device uuid and, for a logged-in user, a tuid and an MD5 token, then
 * encode the parameters onto the url and send them through getJson. Methods return this, so a call
 * such as showLoading("") can be chained before get.
 */
package com.pelrirex.mansinthe.utils.net;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.Md5Util;
import com.pelrirex.mansinthe.utils.ServerTimeSyncer;
import com.pelrirex.mansinthe.utils.resouce.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class DialogApiClient extends ApiClient {

    /**
     * Same activity as the parent's private field, kept here because the parent's field is not
     * visible.
     */
    private Activity activity;
    private DialogFactory dialogFactory;
    private Dialog loadingDialog;
    private String loadingMessage;

    public DialogApiClient(Activity activity) {
        super(activity);
        this.activity = activity;
        dialogFactory = new DialogFactory(activity);
    }

    /**
     * The dialog is dismissed first. Then ApiClient.onLeftClick aborts the pending requests and
     * mutes error snackbars through its own private cancelPending, which the public method below
     * does not override.
     */
    @Override
    public void onLeftClick() {
        cancelPending();
        super.onLeftClick();
    }

    /**
     * Only dismisses the dialog; setting it to null makes the next showLoading build a new one.
     */
    public void cancelPending() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * null leaves no message, so no dialog is shown; "" uses the R.string.loading text; any other
     * text is used as given.
     */
    public DialogApiClient showLoading(String message) {
        if (message == null) {
            this.loadingMessage = null;
        } else if (message.equals("")) {
            this.loadingMessage = activity.getResources().getString(R.string.loading);
        } else {
            this.loadingMessage = message;
        }
        showLoadingDialog();
        return this;
    }

    /**
     * Skipped when there is no message or the activity is finishing. A reused dialog keeps the
     * text it was built with, since the message only reaches the dialog at creation. The message
     * is cleared afterwards, so a second call without showLoading shows nothing.
     */
    private void showLoadingDialog() {
        if (!TextUtils.isEmpty(loadingMessage) && !activity.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = dialogFactory
                        .loadingDialog(loadingMessage);
                loadingDialog.show();
            } else {
                loadingDialog.show();
            }
            loadingMessage = "";
        }
    }

    /**
     * 根据url立即获得相应的字符串，不解析业务
     */
    public void fetchString(String url, ApiCallback callback) {
        // The url is used as given, without ApiUrls.baseUrl or signing, and the body takes
        // ApiClient's plain path with no "code" check.
        getString(url, callback);
    }

    private void logDebug(String log) {
    }

    /**
     * Returns before the response arrives; in the sync branch the request itself is only sent once
     * onSynced runs.
     */
    public DialogApiClient get(final String url,
                               final Map<String, String> params,
                               final ApiCallback callback) {
        logDebug("Interval = " + MyApplication.getInterval());
        // the server time offset has to be synced before the request can be signed
        if (MyApplication.getInterval().equals("-158")) {
            new ServerTimeSyncer(activity, new ServerTimeSyncer.OnTimeSyncListener() {
                @Override
                public void onSynced() {
                    doGet(url, params, callback);
                }
            }).syncInterval();
        } else {
            doGet(url, params, callback);
        }

        return this;

    }

    public DialogApiClient post(final String url,
                                final Map<String, ?> params,
                                final ApiCallback callback) {
        logDebug("Interval = " + MyApplication.getInterval());
        if (MyApplication.getInterval().equals("-158")) {
            new ServerTimeSyncer(activity, new ServerTimeSyncer.OnTimeSyncListener() {
                @Override
                public void onSynced() {
                    doPost(url, params, callback);
                }
            }).syncInterval();
        } else {
            doPost(url, params, callback);
        }

        return this;

    }

    /**
     * Parameters are copied, signed like doGet and serialized with toJsonGson. They are appended
     * to the url, and the request is sent as a JSON GET.
     */
    private DialogApiClient doPost(String url, Map<String, ?> source,
                                   ApiCallback callback) {
        // Copying keeps the caller's map unchanged; a null map becomes an empty one.
        Map<String, Object> params = source == null ? new HashMap<String, Object>() : new HashMap<String, Object>(source);
        String uuid = DeviceUtils.getUuid();
        // Server time in seconds is the clock's seconds minus the parsed interval. For example,
        // 5000 seconds with interval "20" gives "4980"; a non-numeric interval makes parseLong
        // throw to the caller of post.
        String time = ""
                + ((System.currentTimeMillis() / 1000L) - Long.parseLong(MyApplication.getInterval()));
        params.put("time", time);
        params.put("uuid", uuid);

        if (MyApplication.getUser() != null) {
            params.put("tuid",MyApplication.getUser().getUid());
            // The token is the MD5 hex of the user's token, time, uuid and uid joined in that
            // order with no separator.
            params.put("token",
                    Md5Util.md5Hex(MyApplication.getUser().getToken() + time + uuid + MyApplication.getUser().getUid()));
        }

        String encodedParams = AppUtils.encodeUploadJson(AppUtils.toJsonGson(params));
        getJson(ApiUrls.baseUrl + url + encodedParams, callback);
        return this;
    }

    /**
     * Unlike doPost, fills the caller's map in place, so it keeps time, uuid and any tuid and
     * token after the call; serialization uses toJsonString instead of toJsonGson.
     */
    private DialogApiClient doGet(String url, Map<String, String> params,
                                  ApiCallback callback) {
        if (params == null)
            params = new HashMap<>();
        String uuid = DeviceUtils.getUuid();
        String time = ""
                + ((System.currentTimeMillis() / 1000L) - Long.parseLong(MyApplication.getInterval()));
        params.put("time", time);
        params.put("uuid", uuid);

        if (MyApplication.getUser() != null) {
            params.put("tuid", MyApplication.getUser().getUid());
            params.put("token",
                    Md5Util.md5Hex(MyApplication.getUser().getToken() + time + uuid + MyApplication.getUser().getUid()));
        }

        String encodedParams = AppUtils.encodeUploadJson(AppUtils.toJsonString(params));
        getJson(ApiUrls.baseUrl + url + encodedParams, callback);
        return this;
    }

    /**
     * 根据url获取JsonObject
     */
    public DialogApiClient fetchJson(String url, ApiCallback callback) {
        // Takes the url as given, with no base url or signing, but the body still goes through the
        // "code" check and decryption in ApiClient.
        getJson(url, callback);
        return this;
    }
}
