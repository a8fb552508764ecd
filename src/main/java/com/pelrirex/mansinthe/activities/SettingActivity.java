/*
 * Runs the settings screen: it titles the setting rows, shows the logout button only while a user
 * is in the session, and opens the password, feedback, agreement, about, share and update screens.
 * init builds the HTTP client and the two confirmation dialogs before it touches the views.
 * Confirming the logout dialog posts a logout request, and logoutCallback reports the outcome.
 * When the server replies with success or failure, push is registered again under a fixed account
 * string, and the session user and stored user are cleared before the activity finishes; on
 * finish, cancel or error, a failure toast is shown and the user stays logged in. Confirming the
 * cache dialog clears the image loader's memory cache.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.my.EditPwdActivity_;
import com.pelrirex.mansinthe.model.UserInfoData;
import com.pelrirex.mansinthe.utils.DimensionUtils;
import com.pelrirex.mansinthe.utils.DialogHelper;
import com.pelrirex.mansinthe.utils.ToastUtils;
import com.pelrirex.mansinthe.utils.UpdateChecker;
import com.pelrirex.mansinthe.utils.UserPreferences;
import com.pelrirex.mansinthe.utils.UserSession;
import com.pelrirex.mansinthe.utils.WebUrls;
import com.pelrirex.mansinthe.utils.net.HttpCallbacks;
import com.pelrirex.mansinthe.utils.net.HttpClient;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class SettingActivity extends Activity {

	TextView titleText;
	ItemText editPwdItem;
	ItemText clearCacheItem;
	ItemText feedbackItem;
	ItemText shareItem;
	ItemText updateItem;
	Button logoutButton;

	private DialogHelper dialogHelper;
	private Dialog clearCacheDialog;
	private Dialog logoutDialog;
	private HttpClient progressRequest;

	/**
	 * Reads progressRequest, so it can only fire after createDialogs has created that client; each
	 * branch dismisses the progress indicator that requestLogout shows.
	 */
	HttpCallbacks.Listener logoutCallback = new HttpCallbacks.Listener() {

		// onFinish, onCancel and onError leave UserSession and UserPreferences untouched, so the
		// user remains logged in and the activity stays open.
		@Override
		public void onFinish() {
			progressRequest.dismissProgress();
			ToastUtils.show(SettingActivity.this, R.string.logout_faild);

		}

		@Override
		public void onCancel() {
			progressRequest.dismissProgress();
			ToastUtils.show(SettingActivity.this, R.string.logout_faild);

		}

		@Override
		public void onError(Exception e) {
			progressRequest.dismissProgress();
			ToastUtils.show(SettingActivity.this, R.string.logout_faild);
		}

		// A server-reported failure gets the same handling as success: both register push again
		// and log the user out locally.
		@Override
		public void onFailure(String msg) {

			// Both registration callbacks clear the in-memory user and persist a null user, so the
			// local logout happens whether or not push registration works; they differ in the
			// toast they show.
			XGPushManager.registerPush(SettingActivity.this, "un_know_account_3548",
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							progressRequest.dismissProgress();
							UserSession.setUser((UserInfoData) null);
							UserPreferences
									.saveUser((Context) SettingActivity.this, (UserInfoData) null);
							ToastUtils.show(SettingActivity.this,
									R.string.logout_success);
							DimensionUtils.finishActivity(SettingActivity.this);
							log("regist_push onSuccess");

						}

						@Override
						public void onFail(Object data, int errCode,
								String msg) {
							progressRequest.dismissProgress();
							UserSession.setUser((UserInfoData) null);
							UserPreferences
									.saveUser((Context) SettingActivity.this, (UserInfoData) null);
							DimensionUtils.finishActivity(SettingActivity.this);
							ToastUtils.show(SettingActivity.this,
									R.string.error_unregist_push);
							DimensionUtils.finishActivity(SettingActivity.this);
							log("regist_push onFail");

						}
					});

		}

		@Override
		public void onSuccess(String data) {

			// Same push registration and local logout as onFailure, reached after the server
			// accepted the logout.
			XGPushManager.registerPush(SettingActivity.this, "un_know_account_3548",
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							progressRequest.dismissProgress();
							UserSession.setUser((UserInfoData) null);
							UserPreferences
									.saveUser((Context) SettingActivity.this, (UserInfoData) null);
							ToastUtils.show(SettingActivity.this,
									R.string.logout_success);
							DimensionUtils.finishActivity(SettingActivity.this);
							log("regist_push onSuccess");

						}

						@Override
						public void onFail(Object data, int errCode,
								String msg) {
							progressRequest.dismissProgress();
							UserSession.setUser((UserInfoData) null);
							UserPreferences
									.saveUser((Context) SettingActivity.this, (UserInfoData) null);
							DimensionUtils.finishActivity(SettingActivity.this);
							ToastUtils.show(SettingActivity.this,
									R.string.error_unregist_push);
							DimensionUtils.finishActivity(SettingActivity.this);
							log("regist_push onFail");

						}
					});

		}

	};

	/**
	 * Entry point for setup; the view fields must already be set because initTitles dereferences
	 * them.
	 */
	void init() {
		initAll();
	}

	/**
	 * createDialogs must run first: it creates progressRequest and the dialogs that the click
	 * handlers and the logout listener rely on.
	 */
	private void initAll() {
		createDialogs();
		initTitles();
		initViews();
		initEvents();
	}

	void openWxEntry() {
		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
	}

	void checkUpdate() {
		new UpdateChecker(this, false).check();
	}

	/**
	 * Does nothing until createDialogs has assigned the dialog.
	 */
	void showClearCacheDialog() {
		if (clearCacheDialog != null) {
			clearCacheDialog.show();
		}
	}

	/**
	 * Chooses the agreement page by session state: with no user it opens AGREEMENT_URL with
	 * needLogin false, otherwise AGREEMENT_URL_LOGGED_IN with needLogin true.
	 */
	void openUserAgreement() {
		if (UserSession.getUser() == null) {
			Intent i = WebViewActivity_.intentBuilder(this).needLogin(false)
					.url(WebUrls.AGREEMENT_URL).get();
			DimensionUtils.startActivity(this, i);
		} else {
			Intent i = WebViewActivity_.intentBuilder(this).needLogin(true)
					.url(WebUrls.AGREEMENT_URL_LOGGED_IN).get();
			DimensionUtils.startActivity(this, i);
		}
	}

	void openEditPwd() {
		DimensionUtils.startActivity(this, EditPwdActivity_.intentFor(this).getIntent());
	}

	void openFeedback() {
		Intent intent = WebViewActivity_.intentBuilder(this).url("/jianyi?").get();
		DimensionUtils.startActivity(this, intent);
	}

	void openAbout() {
		Intent intent = WebViewActivity_
				.intentBuilder(this).url(WebUrls.ABOUT_URL).get();
		DimensionUtils.startActivity(this, intent);

	}

	private void initViews() {

	}

	private void initEvents() {
	}

	private void initTitles() {
		titleText.setText(R.string.my_setting);
		editPwdItem.setTitle(getResources().getString(R.string.setting_edit_pwd));
		clearCacheItem.setTitle(getResources().getString(R.string.setting_clear_cache));
		feedbackItem.setTitle(getResources().getString(R.string.setting_feedback));
		shareItem.setTitle(getResources().getString(R.string.setting_share));
		updateItem.setTitle(getResources().getString(R.string.setting_update));

		// Runs last so the logout button matches the session at setup time; nothing else in this
		// class updates it.
		updateLogoutVisibility();
	}

	/**
	 * A null user means logged out, so the button is hidden with GONE, which also removes its
	 * layout space.
	 */
	private void updateLogoutVisibility() {
		if (UserSession.getUser() != null) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}
	}

	void goBack() {
		DimensionUtils.finishActivity(this);
	}

	/**
	 * Back is consumed on key up and routed through DimensionUtils.finishActivity instead of the
	 * default back handling; other keys fall through to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	void showLogoutDialog() {
		if (logoutDialog != null) {
			logoutDialog.show();
		}
	}

	/**
	 * Confirm action of logoutDialog; the request result arrives asynchronously in logoutCallback.
	 */
	private void logoutFlow() {
		requestLogout();
	}

	private void requestLogout() {
		// withProgress shows a progress indicator with the logouting text, which every
		// logoutCallback branch dismisses; the request body is null.
		progressRequest.withProgress(getString(R.string.logouting)).post(
				"http://gw.travel.example/assist_api.php?m=user::login_out&d=android&ver=1.0&sign=", null, logoutCallback);
	}

	private void log(String msg) {
	}

	/**
	 * Creates the shared HttpClient and both dialogs; each call replaces the previous instances.
	 */
	private void createDialogs() {
		progressRequest = new HttpClient(this);
		dialogHelper = new DialogHelper(this);
		clearCacheDialog = dialogHelper.createDialog(
				getString(R.string.setting_clear_cache_title),
				getString(R.string.confirm), getString(R.string.cancel),
				new DialogHelper.DialogListener() {
					@Override
					public void onConfirm() {
						// Clears only the memory cache, and the success toast is shown without
						// checking any result.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().getMemoryCache();
						ToastUtils.show(SettingActivity.this,
								R.string.setting_clear_cache_success);
					}

					@Override
					public void onCancel() {

					}
				});

		// Confirming calls logoutFlow; cancelling does nothing, so the session stays as it is.
		logoutDialog = dialogHelper.createDialog(
				getString(R.string.setting_dlg_logout_title),
				getString(R.string.dlg_logout), getString(R.string.cancel),
				new DialogHelper.DialogListener() {
					@Override
					public void onConfirm() {
						logoutFlow();
					}

					@Override
					public void onCancel() {
					}

				});

	}

}
