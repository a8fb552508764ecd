/*
 * Shows a web page inside MyWebView, signing the user in first when needLogin is set. Once the
 * subclass has bound the views, start runs initialize. initialize makes url absolute and tags it
 * with device parameters, configures the WebView, then picks a loading path. The paths are a
 * stored or freshly fetched auto-login token sent through an async_login url, or an applogin
 * redirect url. The loading dialog is shown before each load and hidden when the page finishes.
 * The url and needLogin fields must be filled from the intent extras before start runs. A failed
 * token fetch clears needLogin and loads the bare url.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.SyncSignin;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.Md5Util;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.resouce.DeviceUtils;
import com.pelrirex.mansinthe.views.MyWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AboutCounselorActivity extends BaseActivity {
    MyWebView webView;

    /**
     * Page address from the "url" extra; buildInitialUrl rewrites it in place into an absolute,
     * tagged address, and every later step reads that rewritten value.
     */
    String url;
    /**
     * From the "need_login" extra; when true and a user exists, the page loads through the token
     * sign-in url, and onAutoLoginFailed sets it back to false.
     */
    boolean needLogin;

    ImageView closeView;

    private Dialog loadingDialog;
    private DialogFactory dialogHelper;
    /**
     * Runs the token request with a progress dialog; cancelPending is called in every callback and
     * again in onPause.
     */
    private DialogApiClient progressHelper;

    void start() {
        initialize();
    }

    /**
     * initHelpers must come first: it creates the dialogs, rewrites url and configures the WebView
     * before loadCurrentUrl uses them.
     */
    private void initialize() {
        initHelpers();
        setupExtras();
        setupDetails();
        loadCurrentUrl();
    }

    private void setupDetails() {

    }

    private void setupExtras() {

    }

    /**
     * The parameter shadows the field, so callers pass the wrapped or signed address they built
     * rather than the plain url.
     */
    private void loadUrl(final String url) {
        showLoading();
        final String urlFinal = url;
        log("loadUrl final = " + url + " need_login  = " + needLogin);
        webView.loadUrl(urlFinal);
    }

    /**
     * Example: with needLogin true and a token saved 40 minutes ago, 2,400,000 ms exceeds
     * 1,800,000, so a new token is requested; at 10 minutes the saved token is reused. Without a
     * signed-in user, or with needLogin false, the page goes through the applogin redirect.
     */
    private void loadCurrentUrl() {
        log("loadUrl url = " + url);
        if (needLogin) {
            if (null != MyApplication.getUser()) {
                long loginTime = AppPrefs.getAutoLoginTokenTime(this, MyApplication.getUser().getUid());
                // 令牌超过 30 分钟则重新获取
                if (((System.currentTimeMillis() - loginTime) > 1800000L)) {
                    requestAutoLogin();
                } else {
                    loginWithToken(AppPrefs.getAutoLoginToken(this, MyApplication.getUser().getUid()), url);
                }
            } else {
                wrapWithLoginRedirect(url);
            }
        } else {
            wrapWithLoginRedirect(url);
        }
    }

    /**
     * Builds baseUrl + "/applogin/app_request?goto=" plus the percent-encoded target, so ":" and
     * "/" in the target become %3A and %2F. If encoding throws, the assignment never happens and
     * the target is loaded unwrapped.
     */
    private void wrapWithLoginRedirect(String url) {
        try {
            url = ApiUrls.baseUrl + "/applogin/app_request?goto="
                    + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadUrl(url);
    }

    /**
     * time is the current Unix second minus MyApplication.getInterval(), e.g. 1000 minus "20"
     * gives "980", so getInterval must return a numeric string or Long.parseLong throws. extToken
     * is the MD5 hex of token, time, uuid and uid concatenated in that order. The token is saved
     * for reuse, the fields plus redirectToUrl are turned into JSON, and encodeUploadJson's result
     * is sent as the sign parameter.
     */
    private void loginWithToken(final String token_org, String url) {
        final String token = token_org;
        log("token_org = " + token);
        String time = System.currentTimeMillis() / 1000
                - Long.parseLong(MyApplication.getInterval()) + "";
        String uuid = DeviceUtils.getUuid();
        String uid = MyApplication.getUser().getUid();
        String extToken = Md5Util.md5Hex(token + time + uuid + uid);
        AppPrefs.setAutoLoginToken(this, token, uid);

        // url带上登录标志参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("time", time);
        params.put("uuid", uuid);
        params.put("extToken", extToken);
        params.put("redirectToUrl", url);
        String json_org = AppUtils.toJsonString(params);
        String json = AppUtils.encodeUploadJson(json_org);

        url = ApiUrls.baseUrl + "/applogin/async_login?d=android&uuid="
                + DeviceUtils.getUuid() + "&sign=" + json;
        loadUrl(url);
    }

    /**
     * Handles the token request from requestAutoLogin: every failure path falls back to
     * onAutoLoginFailed, and success reenters loginWithToken with the field url.
     */
    ApiClient.ApiCallback loginCallback = new ApiClient.ApiCallback() {

        @Override
        public void onServiceError() {
            progressHelper.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onNoNetwork() {
            progressHelper.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onException(Exception e) {
            progressHelper.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onFailure(String errorCode) {
            progressHelper.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onSuccess(String data) {
            progressHelper.cancelPending();
            // Expects the response to parse into a SyncSignin whose data holds the new token.
            SyncSignin ssi = AppUtils.fromJson(data, SyncSignin.class);
            String token = ssi.getData().getSyncSignInConditionToken();
            log("token = " + token);
            loginWithToken(token, url);
        }
    };

    /**
     * Needs MyApplication.getUser() to be non-null, which loadCurrentUrl checks before calling;
     * loginCallback continues the load.
     */
    private void requestAutoLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", MyApplication.getUser().getUid());
        progressHelper.showLoading(getString(R.string.logining)).get(ApiUrls.syncSigninConditionTokenPath, params,
                loginCallback);
    }

    /**
     * After a toast, loads the field url directly, without the applogin wrapper or any token.
     */
    private void onAutoLoginFailed() {
        ToastUtil.showToast(this, R.string.error_auto_login);
        needLogin = false;
        loadUrl(url);
    }

    /**
     * Dismissing before showing restarts the dialog for each new load; the isFinishing guard
     * avoids showing a window for an activity that is closing.
     */
    private void showLoading() {
        if (null != loadingDialog && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (null != loadingDialog && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    void goBack() {
        AppUtils.finishScaleOut(this);
    }

    private void initHelpers() {
        dialogHelper = new DialogFactory(this);
        loadingDialog = dialogHelper.loadingDialog(getString(R.string.loading));
        progressHelper = new DialogApiClient(this);

        buildInitialUrl();
        configureWebView();
    }

    /**
     * Example: "/news" becomes baseUrl + "/news?d=android&uuid=<id>&ver=<code>", "/a?x=1" gets "&"
     * before the tags, and a url already ending in "&" gets nothing extra. A url containing "uuid"
     * anywhere is left untagged, and url must be non-null for contains to work.
     */
    private void buildInitialUrl() {
        log("mUrl origin = " + url);
        if (!url.contains("http://") && !url.contains("https://")) {
            url = ApiUrls.baseUrl + url;
        }
        if (!url.contains("uuid")) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("&")) {
                url += "&";
            }
            url = url + "d=android&uuid=" + DeviceUtils.getUuid()
                    + "&ver=" + AppUtils.getVersionCode();
            log("initUrl addTag url = " + url);
        }
    }

    private void log(String message) {
    }

    private void configureWebView() {
        // Cookies are cleared before any load and LOAD_NO_CACHE is set, so every visit fetches
        // pages fresh without earlier cookies.
        AppUtils.clearCookies(this);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until the page has finished, then are re-enabled in
        // onPageFinished.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClientCallBack(new MyWebView.WebViewCallback() {
            @Override
            public void onTitleReceived(WebView view, String title) {

            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                log("url = " + url);
                showLoading();
                // mailto:, geo: and tel: links go to another app via ACTION_VIEW and return true
                // so the WebView does not load them; if no app handles them the dialog shown above
                // is hidden, since no page finish will follow. Other urls return false and load in
                // the WebView, where onPageFinished hides the dialog.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        hideLoading();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished() {
                webView.getSettings().setBlockNetworkImage(false);
                hideLoading();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                log("openFileChooser = ");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending token request and hides the dialog so nothing stays on screen while
        // paused.
        progressHelper.cancelPending();
        hideLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes through goBack's scale-out finish rather than stepping back through
        // WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
