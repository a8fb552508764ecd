/*
 * Hosts an in-app web page that can sign the user into the site and lets page scripts call back
 * into the app. After the views are bound, setup runs initialize. That prepares the loading dialog
 * and request client, appends device parameters to url and configures the WebView. loadPage then
 * picks a login route: a cached token passed to asyncLogin, a fresh token fetched by loginWithUid,
 * or the plain app_request redirect. The JSInterface registered as "Login" lets the page log in by
 * key, open chat or counselor screens, share, or finish with a result for the caller.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.CounselorState;
import com.pelrirex.mansinthe.model.SyncSignin;
import com.pelrirex.mansinthe.model.UserInfoBindModel;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.Md5Util;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.resouce.DeviceUtils;
import com.pelrirex.mansinthe.views.MyWebView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 嵌入式web页面
 * 支持js调用本地方法进行用户关联和返回
 */
public class WebViewActivity extends BaseActivity {

    /**
     * View fields are assigned by the subclass's onViewChanged before setup runs; ivBack is the
     * close icon, while ibBack and ibForward step through page history.
     */
    ImageView ivBack;

    ImageButton ibForward;

    ImageButton ibBack;

    /**
     * The WebView whose history drives the nav buttons and the back key.
     */
    MyWebView wvContent;

    RelativeLayout rlNavigator;

    TextView tvTitle;



    // called once the views have been bound
    void setup() {
        // Runs from the subclass's onViewChanged, so the view fields and the intent extras are
        // already set when loading starts.
        initialize();
    }

    void reload() {//web刷新
        // The dialog is shown first; onPageFinished hides it when the reload completes.
        showLoading();
        wvContent.reload();
    }

    void goForward() {//web goForward
        if (wvContent.canGoForward()) {
            wvContent.goForward();
        }
    }

    void goBack() {//web goBack
        if (wvContent.canGoBack()) {
            wvContent.goBack();
        }
    }

    /**
     * The enabled state mirrors the WebView history; it is refreshed at startup and after each
     * finished page.
     */
    private void updateBackButton() {//更新back btn
        if (wvContent.canGoBack()) {
            ibBack.setEnabled(true);
        } else {
            ibBack.setEnabled(false);
        }
    }

    private void updateForwardButton() {//更新forward btn
        if (wvContent.canGoForward()) {
            ibForward.setEnabled(true);
        } else {
            ibForward.setEnabled(false);
        }
    }

    private void updateNavButtons() {
        updateBackButton();
        updateForwardButton();
    }

    /**
     * Order matters: initHelpers must append the device parameters to url and install the page
     * callbacks before loadPage builds the login URL from it.
     */
    private void initialize() {
        initHelpers();
        initCloseIcon();
        onInitDone();
        loadPage();
    }

    private void onInitDone() {
    }

    private void initCloseIcon() {
        ivBack.setImageResource(R.drawable.btn_close);
        // At startup the history is empty, so both nav buttons start disabled.
        updateNavButtons();
    }

    private void loadUrl(String finalUrl) {
        showLoading();
        logDebug("loadUrl final = " + finalUrl + " need_login  = " + needLogin);
        wvContent.loadUrl(finalUrl);
    }

    /**
     * With needLogin and a signed-in user, a token stored less than 30 minutes ago is reused and
     * an older one is refetched. Without a user, or without needLogin, the page goes through the
     * app_request redirect instead.
     */
    private void loadPage() {
        logDebug("loadUrl url = " + url);
        if (needLogin) {
            if (MyApplication.getUser() != null) {
                final long time = AppPrefs.getAutoLoginTokenTime(this, MyApplication.getUser().getUid());
                // 30 * 60 * 1000 = 1,800,000 ms; for example, a token saved 31 minutes ago is
                // 1,860,000 ms old and takes the refetch path.
                if (System.currentTimeMillis() - time > 30 * 60 * 1000) {//30分钟过期
                    loginWithUid();
                } else {
                    final String token = AppPrefs.getAutoLoginToken(this, MyApplication.getUser().getUid());
                    asyncLogin(token, url);
                }
            } else {
                buildLoginUrl(url);
            }
        } else {
            buildLoginUrl(url);
        }
    }

    private void buildLoginUrl(String url) {
        try {
            url = ApiUrls.mobileBaseUrl + "/applogin/app_request?goto=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadUrl(url);
    }


    /**
     * Builds a signed auto-login URL. The time is local seconds minus MyApplication.getInterval(),
     * and extToken is the MD5 hex of token_org, time, uuid and uid joined in that order; for
     * example "abc" + "1000" + "u1" + "42" hashes "abc1000u42". The raw token_org, not the hash,
     * is saved for the next visit. This needs a signed-in user and a numeric interval string,
     * since Long.parseLong throws otherwise.
     */
    private void asyncLogin(final String token_org, final String url) {
        logDebug("token_org = " + token_org);
        final String time = "" + (System.currentTimeMillis() / 1000 - Long.parseLong(MyApplication.getInterval()));
        final String uuid = DeviceUtils.getUuid();
        final String uid = MyApplication.getUser().getUid();
        final String tokenTmp = token_org + time + uuid + uid;
        String token = Md5Util.md5Hex(tokenTmp);
        String tokenFinal = token;
        AppPrefs.setAutoLoginToken(WebViewActivity.this, token_org, uid);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("time", time);
        params.put("uuid", uuid);
        params.put("extToken", tokenFinal);
        params.put("redirectToUrl", url);
        // All fields, including the redirect target, travel in the single sign parameter as
        // encoded JSON.
        String sign = AppUtils.toJsonString(params);
        sign = AppUtils.encodeUploadJson(sign);
        String urlFinal = ApiUrls.mobileBaseUrl + "/applogin/async_login?d=android"
                + "&uuid=" + DeviceUtils.getUuid() + "&sign=" + sign;
        loadUrl(urlFinal);
    }

    /**
     * Fetches a fresh condition token for the current user; syncLoginCallback continues with
     * asyncLogin or falls back through onAutoLoginFailed.
     */
    private void loginWithUid() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", MyApplication.getUser().getUid());
        loader.showLoading(getString(R.string.logining)).get(ApiUrls.syncSigninConditionTokenPath, params, syncLoginCallback);
    }


    /**
     * Clearing needLogin makes the repeated loadPage take the redirect branch, so a failed token
     * fetch is not retried in a loop.
     */
    private void onAutoLoginFailed() {
        ToastUtil.showToast(this, R.string.error_auto_login);
        needLogin = false;
        loadPage();
    }

    /**
     * Dismissing before showing leaves exactly one visible dialog even if it is already up; the
     * isFinishing check keeps dialogs off a closing activity.
     */
    private void showLoading() {
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Finishes immediately with the slide-out animation; no confirmation is asked.
     */
    void finishWithConfirm() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * Filled from the need_login extra; also cleared by onAutoLoginFailed.
     */
    boolean needLogin;

    /**
     * Filled from the url extra and must be non-null, since appendUrlParams calls contains on it;
     * after initHelpers it carries the device parameters.
     */
    String url;

    /**
     * When false, the page gets no Login bridge.
     */
    boolean needJs = true;

    private Dialog loadingDialog;

    private DialogFactory loadingHelper;

    /**
     * Shared by every request in this activity; each callback cancels pending work before acting,
     * and onPause cancels it too.
     */
    private DialogApiClient loader;

    private void initHelpers() {
        loadingHelper = new DialogFactory(this);
        loadingDialog = loadingHelper.loadingDialog(getString(R.string.loading));
        loader = new DialogApiClient(this);
        appendUrlParams();
        initWebViewSettings();
    }

    private void appendUrlParams() {
        logDebug("mUrl origin = " + url);
        String mUrl = url;
        if (!mUrl.contains("uuid")) {
            if (!mUrl.contains("?")) {
                mUrl += "?";
            } else {
                if (!mUrl.endsWith("&")) {
                    mUrl += "&";
                }
            }

            mUrl += "d=android&uuid=" + DeviceUtils.getUuid() + "&ver=" + AppUtils.getVersionCode();
            logDebug("initUrl addTag url = " + mUrl);
            url = mUrl;
        }
    }

    private void logDebug(String s) {
    }

    /**
     * Every failure kind ends the same way: cancel, then fall back to loading without auto-login.
     */
    ApiClient.ApiCallback syncLoginCallback = new ApiClient.ApiCallback() {
        @Override
        public void onServiceError() {
            loader.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onNoNetwork() {
            loader.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onException(Exception e) {
            loader.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onFailure(String errorMessage) {
            loader.cancelPending();
            onAutoLoginFailed();
        }

        @Override
        public void onSuccess(String responseString) {
            loader.cancelPending();
            // The condition token from the response is handed to asyncLogin, which also stores it
            // as the new cached token.
            String token_user = AppUtils.fromJson(responseString, SyncSignin.class).getData().getSyncSignInConditionToken();
            logDebug("token = " + token_user);
            asyncLogin(token_user, url);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the request code used by openFileChooser.
        if (requestCode == 11) {
            Log.e("TAG4", "onActivityResult");
            if (null != filePathCallback) {
                Uri result = null;
                // A cancelled pick or missing data hands null to the page. Clearing the callback
                // afterwards lets the next chooser open.
                if (data != null && resultCode == RESULT_OK)
                    result = data.getData();
                // else  restore file upload control on unsuccessful outcome of file selection
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
                Log.e("file", "file");
            }
        }
    }

    private void initWebViewSettings() {
        AppUtils.clearCookies(this);
        wvContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvContent.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished unblocks them, so text renders before
        // images download.
        wvContent.getSettings().setBlockNetworkImage(true);
        wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvContent.setWebViewClientCallBack(new MyWebView.WebViewCallback() {

            @Override
            public void onPageFinished() {
                // The null check covers a callback arriving when the view field is unset; the
                // dialog is hidden either way.
                if (wvContent != null) {
                    wvContent.getSettings().setBlockNetworkImage(false);
                    updateNavButtons();
                }
                hideLoading();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                logDebug("openFileChooser = ");
                // Only one chooser at a time: while filePathCallback is held, further requests are
                // ignored until onActivityResult clears it.
                if (filePathCallback == null) {
                    filePathCallback = uploadFile;
                    Intent pickFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickFileIntent.setType("*/*");
                    startActivityForResult(
                            Intent.createChooser(pickFileIntent, "File Chooser"), 11);
                }
            }

            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                logDebug("url = " + url);
                // Every navigation shows the dialog. mailto, geo and tel links go to the system
                // and return true, so the WebView does not load them. Other URLs return false and
                // load in place, with onPageFinished hiding the dialog. If no app handles the
                // link, the dialog is hidden here instead.
                showLoading();
                boolean is3rdParty = false;
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        hideLoading();
                    }
                    is3rdParty = true;
                }
                return is3rdParty;
            }

            @Override
            public void onTitleReceived(WebView view, String title) {
                tvTitle.setText(title);
            }
        });
        // Pages reach JSInterface as window.Login; its methods run on the WebView's JavaScript
        // thread rather than the main thread.
        if (needJs)
            wvContent.addJavascriptInterface(new JSInterface(this), "Login");
    }

    class JSInterface extends JsonBaseModel{
        Context context;

        public JSInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getUserInfo(String key, String action_type) {
            logDebug("key = " + key);
            // action_type is stored by loginByKey and later decides how failures are reported.
            loginByKey(key, action_type);
        }

        @JavascriptInterface
        public void travelCustom() {
            AppUtils.startActivitySlideIn(WebViewActivity.this, TravelCustomActivity_.intentBuilder(WebViewActivity.this).build());
        }

        @JavascriptInterface
        public void travelCustom(String uid, String user, String avatar) {
            // The cached counselorState is reused only when its stored uid matches the requested
            // one; any other uid, or no cache, triggers a fresh query.
            if (counselorState != null) {
                final String uid_cache = counselorState.getData().getUid();
                if (!TextUtils.isEmpty(uid_cache) && uid_cache.equals(uid)) {
                    openCounselorChat(uid, user, avatar);
                } else {
                    queryCounselorThenOpen(uid, user, avatar);
                }
            } else {
                queryCounselorThenOpen(uid, user, avatar);
            }
        }

        /**
         * finish browser
         */
        @JavascriptInterface
        public void finishActivity() {
            AppUtils.finishSlideOut(WebViewActivity.this);
        }

        @JavascriptInterface
        public void bind() {
            logDebug("bind");
            // Returns RESULT_OK with no data to the caller.
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void share(String imgUrl, String type, String id) {
            startActivity(WXEntryActivity.createIntent(WebViewActivity.this, type, id, imgUrl, 0));
        }

        @JavascriptInterface
        public void chat(String avatar, String uid, String user_name, String phone) {
            logDebug("avatar = " + avatar + " uid = " + uid + " user_name = " + user_name + " phone = " + phone);
            // Without a signed-in user, the WXEntryActivity screen opens in mode 1 instead of the
            // chat; otherwise ChatActivity opens with the page's values.
            if (MyApplication.getUser() == null) {
                Intent intent = WXEntryActivity.createIntent(WebViewActivity.this, "", "", "", 1);
                AppUtils.startActivitySlideIn(WebViewActivity.this, intent);
            } else {
                AppUtils.startActivitySlideIn(WebViewActivity.this, ChatActivity_.createIntentBuilder(WebViewActivity.this).avatar(avatar).uid(uid).name(user_name).phone(phone).build());
            }
        }

        @JavascriptInterface
        public void checkStandCallBack(String status, String msg, String orderID, String action, String orderName, String orderType, String orderPrice, String rebate) {
            logDebug("action = " + action + " checkStandCallBack orderID = " + orderID + " orderType = " + orderType + " orderName = " + orderName+" orderPrice = "+orderPrice+" rebate = " + rebate);
            // An empty action is ignored and the page stays open; otherwise every field goes back
            // to the caller as string extras with RESULT_OK.
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent();
                intent.putExtra("status", status);
                intent.putExtra("action", action);
                intent.putExtra("msg", msg);
                intent.putExtra("orderPrice", orderPrice);
                intent.putExtra("orderID", orderID);
                intent.putExtra("orderType", orderType);
                intent.putExtra("orderName", orderName);
                intent.putExtra("rebate",rebate);
                intent.putExtra("orderPrice", orderPrice);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Set by loginByKey; the empty default means failures before any key login show no toast.
     */
    private String actionType = "";

    private void loginByKey(String key, String action_type) {
        actionType = action_type;
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        loader.showLoading(getString(R.string.logining)).get(ApiUrls.signInWebOauthPath, params, userInfoCallback);
    }

    /**
     * Handles the key login. All four failure kinds cancel and show a login or registration toast
     * chosen by actionType; success continues with push registration before the user is stored.
     */
    ApiClient.ApiCallback userInfoCallback = new ApiClient.ApiCallback() {
        @Override
        public void onServiceError() {
            loader.cancelPending();
            if (actionType.equals("0")) {//login
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.login_faild));
            } else if (actionType.equals("1")) {//regist
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.regist_faild));
            }
        }

        @Override
        public void onNoNetwork() {
            loader.cancelPending();
            if (actionType.equals("0")) {//login
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.login_faild));
            } else if (actionType.equals("1")) {//regist
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.regist_faild));
            }
        }

        @Override
        public void onException(Exception e) {
            loader.cancelPending();
            if (actionType.equals("0")) {//login
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.login_faild));
            } else if (actionType.equals("1")) {//regist
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.regist_faild));
            }
        }

        @Override
        public void onFailure(String errorString) {
            loader.cancelPending();
            if (actionType.equals("0")) {//login
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.login_faild));
            } else if (actionType.equals("1")) {//regist
                ToastUtil.showToast(WebViewActivity.this, getString(R.string.regist_faild));
            }
        }

        @Override
        public void onSuccess(String responseString) {
            final UserInfoBindModel bindModel = AppUtils.fromJson(responseString, UserInfoBindModel.class);
            String uid = bindModel.getData().getUser().getUid();
            // Left-pads the uid with zeros to six characters for the push account, e.g. "42"
            // becomes "000042"; uids of six or more characters are unchanged.
            int length = 6 - uid.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    uid = "0" + uid;
                }
            }
            // The loading dialog stays up until this push callback; the user and bound counselor
            // are saved only here.
            XGPushManager.registerPush(WebViewActivity.this, uid, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object o, int i) {
                    loader.cancelPending();
                    AppPrefs.setCounselorInfo(WebViewActivity.this, bindModel.getData().getBindedConsultant());
                    MyApplication.setUser(bindModel.getData().getUser());
                    setResult(RESULT_OK);
                    finish();
                    logDebug("regist_push onSuccess");
                }

                @Override
                public void onFail(Object o, int i, String msg) {
                    // A push failure still completes a login ("0") the same as success. For
                    // registration ("1") it only shows a toast and the page stays open.
                    loader.cancelPending();
                    if (actionType.equals("0")) {//login
                        logDebug("onFail = " + msg);
                        AppPrefs.setCounselorInfo(WebViewActivity.this, bindModel.getData().getBindedConsultant());
                        MyApplication.setUser(bindModel.getData().getUser());
                        setResult(RESULT_OK);
                        finish();
                    } else if (actionType.equals("1")) {//regist
                        ToastUtil.showToast(WebViewActivity.this, getString(R.string.regist_faild));
                    }
                    logDebug("regist_push onFail");
                }
            });
        }
    };

    /**
     * Cache of the last counselor state lookup; queryCounselorThenOpen sets its data uid so
     * travelCustom can match it.
     */
    private CounselorState counselorState = null;

    private void openCounselorChat(String uid, String user, String avatar) {
        // Opens the counselor screen when there is no vacation record or its value is "0"; any
        // other value, e.g. "1", shows the vacation toast instead.
        if (!(counselorState.getData().getOnVocation() != null && !counselorState.getData().getOnVocation().getOnVocation().equals("0"))) {
            CounselorDataItem counselor = new CounselorDataItem();
            counselor.setAvatar(avatar);
            counselor.setName(user);
            counselor.setUid(uid);
            AppUtils.startActivitySlideIn(WebViewActivity.this, TravelCustomActivity_.intentBuilder(WebViewActivity.this).withCounselor(counselor).build());
        } else {
            ToastUtil.showToast(this, R.string.counselor_vacation);
        }
    }

    private void queryCounselorThenOpen(String uid, String user, String avatar) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Failures only cancel the request; no message is shown and nothing opens.
        loader.showLoading(getString(R.string.counselor_contacting)).get(ApiUrls.consultantStatePath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                loader.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                loader.cancelPending();

            }

            @Override
            public void onException(Exception e) {
                loader.cancelPending();
            }

            @Override
            public void onFailure(String errorMessage) {
                loader.cancelPending();

            }

            @Override
            public void onSuccess(String responseString) {
                loader.cancelPending();
                CounselorState counselorState = AppUtils.fromJson(responseString, CounselorState.class);
                WebViewActivity.this.counselorState = counselorState;
                // Tags the cached state with the queried uid, since travelCustom compares against
                // it.
                WebViewActivity.this.counselorState.getData().setUid(uid);
                openCounselorChat(uid, user, avatar);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // The WebView is resumed before the activity's own resume and paused after the activity's
        // pause.
        if (wvContent != null) {
            wvContent.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wvContent != null) {
            wvContent.onPause();
        }
        // The dialog is also hidden, so none stays over the paused screen.
        loader.cancelPending();
        hideLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Non-null only while a file chooser started by openFileChooser is open.
     */
    private ValueCallback<Uri> filePathCallback;

    /**
     * Back is always consumed. It steps back through page history, and on the first page it
     * finishes through finishWithConfirm after a 200 ms delay posted on ivBack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvContent.canGoBack()) {
                wvContent.goBack();
            } else {
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishWithConfirm();
                    }
                }, 200);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
