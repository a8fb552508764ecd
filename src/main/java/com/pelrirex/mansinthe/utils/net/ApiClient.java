/*
 * Wraps AQuery requests for an activity and turns each HTTP result into an ApiCallback outcome.
 * The outcomes are no network, a service error on a non-200 status, an exception when handling
 * fails, a failure when the body's code is negative, or success. getJson and getString build a
 * fresh handler before sending and store it in a field, so cancelPending can abort only the latest
 * request of each kind. JSON bodies pass through handleJsonResponse, which may decrypt the "data"
 * field, and successes go through deliverJson, which first tries to show an "event" popup. The
 * showErrors flag decides whether error snackbars appear; callbacks are invoked either way.
 */
package com.pelrirex.mansinthe.utils.net;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.UploadCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private com.androidquery.AQuery httpClient;
    private Activity activity;
    /**
     * Replaced by every getJson call, so only the most recent JSON request can be aborted;
     * stringCallbackHandler works the same way for getString.
     */
    private com.androidquery.callback.AjaxCallback<JSONObject> jsonCallbackHandler;
    private com.androidquery.callback.AjaxCallback<String> stringCallbackHandler;
    private PopupWindow popupWindow;
    private ViewGroup parentView;

    /**
     * Starts true; cancelPending turns it off and only setShowErrors turns it back on, so after
     * one onLeftClick every later error reaches its callback without a snackbar.
     */
    private boolean showErrors;

    /**
     * The body is empty, so every log call in this class has no output.
     */
    private void log(String message) {
    }

    public ApiClient(Activity activity) {
        httpClient = new com.androidquery.AQuery(activity);
        this.activity = activity;
        showErrors = true;
    }

    public void onLeftClick() {
        cancelPending();
        log("leftClick()");
    }

    /**
     * Errors are muted before the aborts and stay muted for every later request of this client.
     */
    private void cancelPending() {
        this.showErrors = false;
        if (jsonCallbackHandler != null) {
            jsonCallbackHandler.abort();
        }
        if (stringCallbackHandler != null) {
            stringCallbackHandler.abort();
        }
    }

    public void setParentView(ViewGroup view) {
        this.parentView = view;
    }

    public void setShowErrors(boolean toShow) {
        this.showErrors = toShow;
    }

    /**
     * With a null callback nothing happens, not even the snackbar. The message puts the status in
     * brackets before the error_service text, so status 500 reads "(500)" followed by that text.
     */
    private void notifyServiceError(ApiCallback callback, int status) {
        if (callback != null) {
            if (showErrors) {
                String msg = "(" + status + ")" + activity.getResources().getString(R.string.error_service);
                ToastUtil.showErrorSnackbar(activity, msg, parentView);
            }
            callback.onServiceError();
        }
    }

    /**
     * Handles any exception thrown while handling a 200 response; the snackbar and callback need a
     * non-null callback, while the log call runs regardless.
     */
    private void notifyResolveError(ApiCallback callback, Exception e) {
        if (callback != null) {
            if (showErrors) {
                ToastUtil.showErrorSnackbar(activity, R.string.error_resolve_data, parentView);
            }
            callback.onException(e);
        }
        log("error = " + e);
    }

    /**
     * Each call replaces jsonCallbackHandler. Only status 200 reaches handleJsonResponse; a null
     * body with 200 throws there and, like a non-numeric "code", ends in notifyResolveError
     * through the catch below.
     */
    private void createJsonHandler(final ApiCallback callback) {
        jsonCallbackHandler = new com.androidquery.callback.AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                        com.androidquery.callback.AjaxStatus status) {
                int code = status.getCode();
                log("status = " + status.getMessage());
                log("status = " + code);

                try {
                    if (code == 200) {
                        handleJsonResponse(json, callback);
                    } else {
                        notifyServiceError(callback, code);
                    }
                } catch (Exception e) {
                    notifyResolveError(callback, e);
                }

            }
        };
    }

    /**
     * Reported without sending anything; as with the other notifiers, a null callback suppresses
     * the snackbar too.
     */
    private void notifyNoNetwork(ApiCallback callback) {
        if (callback != null) {
            if (showErrors) {
                ToastUtil.showErrorSnackbar(activity, R.string.error_nonetwork, parentView);
            }
            callback.onNoNetwork();
        }
    }

    /**
     * The connectivity check comes first, so an offline call creates no handler and cancelPending
     * still refers to the previous one.
     */
    protected void getJson(String url, ApiCallback callback) {
        if (AppUtils.isNetworkConnected(this.activity)) {
            log("doGetJson url = " + url);
            createJsonHandler(callback);
            this.httpClient.ajax(url, JSONObject.class, jsonCallbackHandler);
        } else {
            notifyNoNetwork(callback);
        }

    }

    /**
     * Uses the plain string path: the body is parsed as JSON and handed to deliverJson without
     * decryption or the "code" check.
     */
    protected void getString(String url, ApiCallback callback) {
        log("doGetStringNormal url = " + url);
        if (AppUtils.isNetworkConnected(this.activity)) {
            createStringHandler(callback, false);

            this.httpClient.ajax(
                    url, String.class, stringCallbackHandler);
        } else {
            notifyNoNetwork(callback);
        }
    }

    /**
     * An empty or null body only logs, so no callback method is invoked at all. Encoded bodies are
     * decrypted as a whole and then get the full "code" check; plain bodies skip it. A body that
     * is not a JSON object throws JSONException, which the handler turns into notifyResolveError.
     */
    private void handleResponse(String responseString,
                                           ApiCallback callback, boolean isEncoded) throws Exception {
        if (!TextUtils.isEmpty(responseString)) {
            JSONObject json;

            if (isEncoded) {
                String decString = responseString;

                decString = UploadCodec.decrypt(responseString);
                json = new JSONObject(decString);
                handleJsonResponse(json, callback);
            } else {
                json = new JSONObject(responseString);
                log("dec_string = " + responseString);
                deliverJson(callback, json);
            }
        } else {
            log("handleResponseStringObject return empty");
        }
    }

    /**
     * Stores the handler in stringCallbackHandler; isEncoded is captured here and decides in
     * handleResponse between decrypting the whole body and the plain path.
     */
    private void createStringHandler(final ApiCallback callback,
                                                   final boolean isEncoded) {
        stringCallbackHandler = new com.androidquery.callback.AjaxCallback<String>() {
            @Override
            public void callback(String url, String object,
                                        com.androidquery.callback.AjaxStatus status) {
                int code = status.getCode();
                log("status = " + status.getMessage());
                log("status = " + code);
                log("object = " + object);

                try {
                    if (code == 200) {
                        handleResponse(object, callback, isEncoded);
                    } else {
                        notifyServiceError(callback, code);
                    }
                } catch (Exception e) {
                    notifyResolveError(callback, e);
                }

            }
        };
    }

    /**
     * The event popup is attempted before onSuccess, and neither happens for a null callback. The
     * callback receives the JSON re-serialized by toString, not the raw body.
     */
    private void deliverJson(ApiCallback callback, JSONObject json) {
        if (callback != null) {
            showEvent(json);
            callback.onSuccess(json.toString());
        }
    }

    /**
     * Anchored to the activity's decor view at the bottom-right, offset 40 dp and 70 dp converted
     * to pixels by AppUtils.dpToPx. Does nothing until createEventPopup has built the window.
     */
    void showEventPopup() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM,
                    AppUtils.dpToPx(activity, 40.0F), AppUtils.dpToPx(activity, 70.0F));
            popupWindow.update();
        }
    }

    private void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * org.json's getJSONObject and getString throw JSONException when a key is missing, so a
     * response without "event", or an event missing any of type, subType, link or imgUrl, is only
     * logged and shows no popup; onSuccess still follows in deliverJson.
     */
    private void showEvent(JSONObject response) {
        try {
            JSONObject jsonEvent = response.getJSONObject("event");
            if (jsonEvent != null) {
                String type = jsonEvent.getString("type");
                String subType = jsonEvent.getString("subType");
                String link = jsonEvent.getString("link");
                String imgUrl = jsonEvent.getString("imgUrl");
                log("type = " + type + " subType = " + subType + " link = " + link + " imgUrl = " + imgUrl);
                createEventPopup(type, subType, link, imgUrl);
                showEventPopup();
            } else {
                log("Event JSONObject NULL");
            }

        } catch (JSONException e) {
            log("JSONException e = " + e.toString());
        }
    }

    /**
     * The window is built only once per client; later events keep the first image and the first
     * link, because the click listener captured that link. It is created non-focusable with a
     * transparent background and is not set to react to outside touches.
     */
    private void createEventPopup(String type, String subType, final String link, String imgUrl) {
        if (popupWindow == null) {
            View popEventView = LayoutInflater.from(activity).inflate(R.layout.pop_event, null, true);
            popupWindow = new PopupWindow(popEventView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);

            ImageView ivPopEvent = (ImageView) popEventView.findViewById(R.id.ivPopEvent);
            ImageUtils.displayIcon(imgUrl, ivPopEvent, R.drawable.bg_event_pop_default);
            ivPopEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.startActivitySlideIn(activity, WebViewActivity_.intentBuilder(activity)
                            .url(link).needLogin(true).needJs(true).get());
                }
            });
            popEventView.findViewById(R.id.ivPopEventClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });
        }
    }

    /**
     * Used when the body's code is negative: onFailure gets the code string, and a non-empty "msg"
     * is shown as an error snackbar even when showErrors is false or the callback is null.
     */
    private void notifyError(ApiCallback callback, JSONObject json, String code) {
        String msg = "";
        try {
            msg = json.getString("msg");
        } catch (Exception e) {
        }

        if (callback != null) {
            callback.onFailure(code);
        }

        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showErrorSnackbar(activity, msg, parentView);
        }
    }

    /**
     * The "code" field decides the outcome: a missing code defaults to "-1" and fails, "0" or
     * higher succeeds, and a non-numeric code makes parseInt throw, which the calling handler
     * reports as a resolve error. For example, code "3" with encrypted 1 and a non-empty "data"
     * string gets "data" replaced by the decrypted text parsed as a nested JSON object.
     */
    private void handleJsonResponse(JSONObject json, ApiCallback callback) {
        int encrypted;

        String code = json.optString("code", "-1");
        int codeValue = Integer.parseInt(code);
        encrypted = json.optInt("encrypted", -1);
        log("code_int = " + codeValue + " encrypted = "
                + encrypted);
        if (codeValue > -1) {

            if (encrypted == 1) {

                String data = json.optString("data", "");
                log("data\u3000org = " + data);

                if (!TextUtils.isEmpty(data)) {
                    String decryptedData = null;
                    // "data" is removed before decrypting, so if decryption fails or its result is
                    // empty or not a JSON object, the response is delivered with no "data" key at
                    // all.
                    json.remove("data");
                    try {
                        decryptedData = UploadCodec.decrypt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log("dec_data = " + decryptedData);
                    try {
                        if (!TextUtils.isEmpty(decryptedData))
                            json.put("data", new JSONObject(decryptedData));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            log("object final = " + json.toString());
            deliverJson(callback, json);
        } else {
            notifyError(callback, json, code);

        }

    }

    /**
     * Outcomes of a request, chosen by the handlers above; an empty body on the string path calls
     * none of them.
     */
    public interface ApiCallback {
        void onServiceError();

        void onException(Exception e);

        void onFailure(String code);

        void onNoNetwork();

        void onSuccess(String serverResponse);
    }

}
