/*
 * Runs the account settings screen and its actions: clearing image and offline caches, opening
 * password editing or login, sharing, rating in the app market, sending feedback in a web view,
 * checking for updates and logging out. A subclass binds the views and then calls afterViews.
 * afterViews builds the helpers and dialogs first, then sets item titles and whether the logout
 * button shows. Logout goes from a confirmation dialog to a sign-out request. After a 500 ms
 * delayed handler message it re-registers push under the account "*", clears the stored user,
 * posts an EmptyModel event and closes the screen.
 */
package com.pelrirex.mansinthe.activities.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.data.EmptyModel;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.DialogFactory.WarnCallback;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.UpdateChecker;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

/**
 * SettingActivity_ extends this class, assigns its view fields and calls the package-private
 * methods named after view ids from click listeners.
 */
public class SettingActivity extends Activity {

    /**
     * These are assigned from the layout by the subclass's onViewChanged, so they stay null until
     * the content view has been set.
     */
    ItemText itSettingClearCache, itSettingEditPwd, itSettingFeedback,
            itSettingShare, itSettingRate, itUpdateApp;
    TextView tvTitle;
    Button btnLogout;
    /**
     * Both dialogs are created once in initComponents and reused on every click, so they are null
     * only before afterViews has run.
     */
    private Dialog clearCacheDialog, logoutDialog;
    private OfflineDataStore offlineStore;
    private DialogFactory dialogFactory;
    /**
     * Sends the sign-out request with a loading message, and each outcome of logout shown here
     * ends in a call to cancelPending on it.
     */
    private DialogApiClient loadingDialog;

    /**
     * Called as the last step of view binding; bindTitles dereferences the view fields, so this
     * must not run earlier.
     */
    void afterViews() {
        initAll();
    }

    /**
     * initComponents goes first because it creates offlineStore, loadingDialog and both dialogs,
     * which the click handlers and logout callbacks later use.
     */
    private void initAll() {
        initComponents();
        bindTitles();
        initExtra();
        initOptional();
    }

    private void initExtra() {

    }

    private void initOptional() {

    }

    void itSettingShare() {
        startActivity(new Intent(this, WXEntryActivity.class));
    }

    void itUpdateApp() {
    	new UpdateChecker(this, false).checkForUpdate();
    }

    void itSettingClearCache() {
        // The null check covers a click that arrives before initComponents has built the dialog.
        if (clearCacheDialog != null) {
            clearCacheDialog.show();
        }
    }

    void itSettingEditPwd() {
        // With no user signed in, the login screen opens instead of password editing, with three
        // empty strings and 1 passed to createIntent.
        if (MyApplication.getUser() == null) {
            /** 未登录,先用微信登录 */
            AppUtils.startActivitySlideIn(
                    this,
                    com.pelrirex.mansinthe.wxapi.WXEntryActivity.createIntent(
                            this, "", "", "", 1));
        } else {
            AppUtils.startActivitySlideIn(
                    this,
                    EditPwdActivity_.intentFor(this).getIntent());
        }
    }

    void itSettingFeedback() {
        // Only a relative path is passed here, and WebViewActivity_ receives it unchanged through
        // its intent builder.
        AppUtils.startActivitySlideIn(
                this,
                WebViewActivity_.intentBuilder(this)
                        .url("/jianyi?")
                        .get());
    }

    void itSettingRate() {
        Uri uri = Uri.parse("market://details?id=com.pelrirex.mansinthe");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException when nothing handles the market URI, so
        // the intent is checked first and a toast shown instead.
        if (canResolveIntent(this, intent)) {
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, R.string.error_more_no_market);
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // Returns true only when at least one activity matches; a null or empty result gives
        // false.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 32);
        return list != null && list.size() > 0;
    }

    private void bindTitles() {
        tvTitle.setText(R.string.my_setting);
        itSettingEditPwd.setTitle(getResources().getString(
                R.string.setting_edit_pwd));
        itSettingClearCache.setTitle(getResources().getString(
                R.string.setting_clear_cache));
        itSettingFeedback.setTitle(getResources().getString(
                R.string.setting_feedback));
        itSettingShare.setTitle(getResources().getString(
                R.string.setting_share));
        itSettingRate.setTitle(getResources().getString(
                R.string.setting_rate));
        itUpdateApp.setTitle(getResources().getString(
                R.string.setting_update));
        // This runs only during binding, so the logout button reflects the login state at the
        // moment the screen was built.
        updateLogoutVisibility();

    }

    private void updateLogoutVisibility() {
        if (MyApplication.getUser() != null) {
            btnLogout.setVisibility(View.VISIBLE);
        } else
            btnLogout.setVisibility(View.GONE);
    }

    /**
     * Both the back arrow and the hardware back key go through here, so both close the screen with
     * the same slide-out transition.
     */
    void ivBack() {
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not finish the
        // activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            ivBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void btnLogout() {
        if (logoutDialog != null) {
            logoutDialog.show();
        }
    }

    private void logout() {
        startLogout();
    }

    /**
     * The request goes to signOutPath with null parameters, and every outcome is handled by
     * logoutCallback.
     */
    private void startLogout() {
        loadingDialog.showLoading(getString(R.string.logouting)).get(
                ApiUrls.signOutPath, null, logoutCallback);
    }

    /**
     * Network, service and exception failures only dismiss loading and show logout_faild, leaving
     * the local user in place. Any server reply, success or failure, continues the local logout.
     */
    ApiCallback logoutCallback = new ApiCallback() {

        @Override
        public void onServiceError() {
            loadingDialog.cancelPending();
            ToastUtil.showToast(SettingActivity.this,
                    R.string.logout_faild);
        }

        @Override
        public void onNoNetwork() {
            loadingDialog.cancelPending();
            ToastUtil.showToast(SettingActivity.this,
                    R.string.logout_faild);
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.cancelPending();
            ToastUtil.showToast(SettingActivity.this,
                    R.string.logout_faild);
        }

        @Override
        public void onFailure(String json) {
            // A failed sign-out reply still leads to unregistering push and clearing local data,
            // the same as success.
            handler.sendEmptyMessageDelayed(1, 500);

        }

        @Override
        public void onSuccess(String json) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    };

    private void logMessage(String msg) {

    }

    /**
     * Handler() with no looper binds to the thread that creates the activity, so unregisterPush
     * starts on that thread after the 500 ms delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 注销请求结束后解除推送绑定
                    unregisterPush();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The register in onResume and the unregister in onPause keep the subscription limited to
        // the time the screen is in the foreground.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Re-registering under "*" replaces the account binding. Both push outcomes clear local state
     * the same way and differ only in the toast they show.
     */
    private void unregisterPush() {
        // 以账号 "*" 重新注册推送,解除原账号绑定
        XGPushManager.registerPush(this, "*", new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                loadingDialog.cancelPending();
                // Cached offline objects and the stored user info are cleared before the screen
                // closes, so the next launch finds no signed-in user.
                offlineStore.clearOfflineObjectsAsync();
                AppPrefs.setUserInfo(
                        SettingActivity.this, (UserInfoBindModelDataUser) null);
                // Showing the toast, posting the event and calling finish are sent to the UI
                // thread, whichever thread the push library calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(SettingActivity.this,
                                R.string.logout_success);

                        EventBus.getInstance().post(new EmptyModel());
                        finish();
                    }
                });
                logMessage("regist_push onSuccess");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // Even when unregistering fails the user is still signed out locally; only the
                // toast text changes to error_unregist_push.
                loadingDialog.cancelPending();
                offlineStore.clearOfflineObjectsAsync();
                AppPrefs.setUserInfo(
                        SettingActivity.this, (UserInfoBindModelDataUser) null);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(SettingActivity.this,
                                R.string.error_unregist_push);
                        EventBus.getInstance().post(new EmptyModel());
                        finish();
                    }
                });
                logMessage("regist_push onFail");
            }
        });
    }

    private void initComponents() {
        // offlineStore comes from a shared instance accessor, while loadingDialog and
        // dialogFactory are new per activity.
        offlineStore = OfflineDataStore.getInstance(this);
        loadingDialog = new DialogApiClient(this);

        dialogFactory = new DialogFactory(this);

        clearCacheDialog = dialogFactory.warnDialog(
                getString(R.string.setting_clear_cache_title),
                getString(R.string.confirm), getString(R.string.cancel),
                new WarnCallback() {

                    @Override
                    public void onConfirm() {

                    }

                    // Cache clearing runs from onCancel; onConfirm is left empty.
                    @Override
                    public void onCancel() {
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();

                        // The toast is shown as soon as this call returns, without waiting for the
                        // async clear to finish.
                        offlineStore.clearOfflineObjectsAsync();

                        ToastUtil.showToast(SettingActivity.this,
                                R.string.setting_clear_cache_success);
                    }
                });

        logoutDialog = dialogFactory.warnDialog(
                getString(R.string.setting_dlg_logout_title),
                getString(R.string.dlg_logout),
                getString(R.string.cancel),
                new WarnCallback() {

                    @Override
                    public void onConfirm() {

                    }

                    // Logout likewise starts from onCancel, and onConfirm does nothing.
                    @Override
                    public void onCancel() {
                        logout();
                    }
                });
    }
}
