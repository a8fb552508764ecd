/*
 * Runs the sign-up form. requestCode checks the phone format, starts a 60-second resend countdown
 * on the code button and asks the server for an SMS code. submit validates all fields before it
 * posts the phone, code and password. The countdown is a Timer whose ticks run on the UI thread
 * and share the countdown field with stopCountdown; every error path calls stopCountdown so the
 * button can be used again. A successful sign-up remembers the phone, stores the returned user and
 * counselor, announces the login on the event bus and finishes. afterViews must run before any
 * click, because it creates the DialogApiClient that the requests use.
 */
package com.pelrirex.mansinthe.activities.my;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.model.UserInfoBindModel;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sign-up by phone number, SMS code and password; on success the new user is logged in as on
 * the SMS login screen and RESULT_OK is returned. Views are bound by RegistActivity_.
 */
public class RegistActivity extends Activity {

	TextView tvTitle;

	EditText etPhone, etAuthCode, etPwd, etPwdAgain;

	Button btnGetAuthCode, btnSubmit;

	private Timer timer;
	/**
	 * Seconds left before another code may be requested. It is reset to 60 only when a running
	 * timer is stopped.
	 */
	private int countdown = 60;

	private DialogApiClient loadingDialog;

	void afterViews() {
		loadingDialog = new DialogApiClient(this);
		tvTitle.setText(R.string.login_regist);
		btnSubmit.setText(R.string.login_regist);
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	public void stopCountdown() {
		btnGetAuthCode.setEnabled(true);
		btnGetAuthCode.setText(R.string.forget_pwd_get_code);
		if (timer != null) {
			timer.cancel();
			timer = null;
			countdown = 60;
		}
	}

	private void startCountdown() {
		// Cancelling any earlier timer first means a repeated request cannot run two countdowns on
		// the same field.
		stopCountdown();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first tick fires at once, so the button reads 59 straight away.
						// After 60 ticks countdown is 0, and the next tick stops the timer and
						// restores the label.
						if (countdown > 0) {
							countdown--;
							btnGetAuthCode.setEnabled(false);
							btnGetAuthCode.setText(countdown + getString(R.string.publish_6_timer_warn));
						} else {
							stopCountdown();
						}
					}
				});
			}
		}, 0, 1000);
	}

	void requestCode() {
		if (!AppUtils.isPhoneNumber(etPhone.getText().toString())) {
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
			return;
		}
		// The countdown starts before the request is sent, so a failing request has to stop it
		// again; onError and onFailure both do this.
		startCountdown();
		etAuthCode.requestFocus();
		Map<String, String> map = new HashMap<>();
		map.put("phone", etPhone.getText().toString());
		// type "1" is the code type sent for sign-up.
		map.put("type", "1");
		loadingDialog.get(ApiUrls.phoneCertCodePath, map, new Callback() {
			@Override
			void onError() {
				stopCountdown();
			}

			@Override
			public void onSuccess(String result) {
				// On success only the dialog is closed, and the countdown keeps running.
				loadingDialog.cancelPending();
			}
		});
	}

	void submit() {
		final String phone = etPhone.getText().toString();
		String authCode = etAuthCode.getText().toString();
		String pwd = etPwd.getText().toString();
		// When ForgetPwdActivity.validate rejects the inputs, nothing is sent.
		if (!ForgetPwdActivity.validate(this, phone, authCode, pwd, etPwdAgain.getText().toString())) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		map.put("certCode", authCode);
		map.put("password", pwd);
		loadingDialog.showLoading(getString(R.string.logining)).get(ApiUrls.signupPath, map, new Callback() {
			@Override
			void onError() {
				ToastUtil.showErrorSnackbar(RegistActivity.this, R.string.regist_faild, null);
			}

			@Override
			public void onSuccess(String result) {
				loadingDialog.cancelPending();
				AppPrefs.setAccountLast(RegistActivity.this, phone);
				onRegistSuccess(AppUtils.fromJson(result, UserInfoBindModel.class));
			}
		});
	}

	/**
	 * Same steps as a successful SMS login: save user and counselor, post the login events and
	 * register push under the uid left-padded with zeros to six digits.
	 */
	private void onRegistSuccess(UserInfoBindModel model) {
		AppPrefs.setCounselorInfo(this, model.getData().getBindedConsultant());
		MyApplication.setUser(model.getData().getUser());
		EventBus.getInstance().post(new BoolFlag(true));
		EventBus.getInstance().post(new CounselorHolder());
		String uid = model.getData().getUser().getUid();
		// For example, uid 42 becomes 000042. A uid of six or more characters is used unchanged.
		while (uid.length() < 6) {
			uid = "0" + uid;
		}
		final String account = uid;
		// Push registration runs on its own thread and its callbacks do nothing, so the screen
		// finishes without waiting for it or learning how it went.
		new Thread() {
			public void run() {
				XGPushManager.registerPush(RegistActivity.this, account, new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
					}
				});
			}
		}.start();
		// Stopping the countdown cancels its Timer, which would otherwise keep posting to the
		// finished screen every second.
		stopCountdown();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Every failure closes the loading dialog, then runs onError; a failure code from the server
	 * is shown as its message instead.
	 */
	private abstract class Callback implements ApiClient.ApiCallback {
		abstract void onError();

		@Override
		public void onServiceError() {
			loadingDialog.cancelPending();
			onError();
		}

		@Override
		public void onNoNetwork() {
			loadingDialog.cancelPending();
			onError();
		}

		@Override
		public void onException(Exception e) {
			loadingDialog.cancelPending();
			onError();
		}

		@Override
		public void onFailure(String code) {
			loadingDialog.cancelPending();
			stopCountdown();
			ToastUtil.showErrorSnackbar(RegistActivity.this, ErrorCodes.getErrorMessage(RegistActivity.this, code), null);
		}
	}
}
