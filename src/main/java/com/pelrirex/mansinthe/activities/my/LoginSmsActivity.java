/*
 * Signs a user in with a phone number and an SMS code. As on the password screens, the last
 * account is prefilled, and a 60-second countdown locks the get-code button while a code is
 * requested. On login success the response is parsed, the phone is saved as the last account, and
 * the uid is padded into a push account id. Both are kept in fields until Handler message 1 runs
 * onLoginSuccess 500 ms later. onLoginSuccess stores consultant and user, posts events, registers
 * for push on a worker thread, and finishes with RESULT_OK.
 */
package com.pelrirex.mansinthe.activities.my;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class LoginSmsActivity extends Activity {

	TextView tvTitle;

	EditText etLoginPhone, etLoginCode;

	Button btnLoginGetCode;

	private TimerTask timerTask;
	private Timer timer;
	private int countdown = 60;

	private DialogApiClient loadingDialog;

	void afterViews() {
		init();
	}

	private void init() {
		initLoading();
		initViews();
		setupListeners();
		setupData();
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setupListeners() {
	}

	private void setupData() {
	}

	private void initViews() {
		tvTitle.setText(R.string.login_sms);
		etLoginPhone.setText(AppPrefs.getAccountLast(this));
		etLoginPhone.setSelection(etLoginPhone.getText().toString().length());
		etLoginPhone.postDelayed(new TimerTask() {
			@Override
			public void run() {
				AppUtils.showKeyboard(LoginSmsActivity.this, etLoginPhone);
			}
		}, 200);
	}

	/**
	 * A second call while a timer exists is ignored, which is why startCountdown calls
	 * stopCountdown first.
	 */
	public void startTimer(TimerTask task) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(task, 0, 1000);
		}
	}

	public void stopCountdown() {
		btnLoginGetCode.setEnabled(true);
		btnLoginGetCode.setText(R.string.forget_pwd_get_code);
		if (timer != null) {
			timer.cancel();
			timer = null;
			countdown = 60;
		}
	}

	/**
	 * Trace: countdown starts at 60 and the first tick fires at once, showing 59. After the tick
	 * that shows 0, the next tick (about 60 s in) calls stopCountdown, which re-enables the button
	 * and resets countdown to 60.
	 */
	private void startCountdown() {
		stopCountdown();
		timerTask = new TimerTask() {
			public void run() {
				if (countdown > 0) {
					countdown--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnLoginGetCode.setEnabled(false);
							btnLoginGetCode.setText(countdown + LoginSmsActivity.this.getString(R.string.publish_6_timer_warn));
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopCountdown();
						}
					});
				}
			}
		};
		startTimer(timerTask);
	}

	/**
	 * The event bus subscription lasts only from onResume to onPause, and each register is matched
	 * by an unregister.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * The consultant and the user are stored before the two events are posted, so both are already
	 * set when the posts happen.
	 */
	private void onLoginSuccess(UserInfoBindModel userInfoLoginModel, final String userId) {
		AppPrefs.setCounselorInfo(this, userInfoLoginModel.getData().getBindedConsultant());
		MyApplication.setUser(userInfoLoginModel.getData().getUser());
		EventBus.getInstance().post(new BoolFlag(true));
		EventBus.getInstance().post(new CounselorHolder());
		// Push registration runs on its own thread and is not awaited; the activity finishes at
		// once, and either outcome is only passed to logMessage.
		new Thread() {
			public void run() {
				XGPushManager.registerPush(LoginSmsActivity.this, userId, new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						logMessage("regist_push onSuccess");
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						logMessage("onFail = " + msg);
						logMessage("regist_push onFail");
					}
				});
			}
		}.start();
		loadingDialog.cancelPending();
		setResult(RESULT_OK);
		finish();
	}

	void requestCode() {
		// 手机号
		if (!AppUtils.isPhoneNumber(etLoginPhone.getText().toString())) {
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
			return;
		}

		etLoginCode.requestFocus();
		startCountdown();

		Map<String, String> map = new HashMap<>();
		map.put("phone", etLoginPhone.getText().toString());
		// The type value is sent unchanged and differs from the one the forgot-password screen
		// sends to the same endpoint.
		map.put("type", "4");
		loadingDialog.get(ApiUrls.phoneCertCodePath, map, requestListener);
	}

	/**
	 * Message 0 unlocks the get-code button. Message 1 completes login with the values stored by
	 * the login success callback, so it must not be sent before userInfo and userId are set.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					stopCountdown();
					break;
				case 1:
					onLoginSuccess(userInfo, userId);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each failure of a code request dismisses the dialog and schedules message 0; success only
	 * dismisses it, and the countdown runs out on its own.
	 */
	private ApiClient.ApiCallback requestListener = new ApiClient.ApiCallback() {
		@Override
		public void onServiceError() {
			loadingDialog.cancelPending();
			handler.sendEmptyMessageDelayed(0, 100);
		}

		@Override
		public void onNoNetwork() {
			loadingDialog.cancelPending();
			handler.sendEmptyMessageDelayed(0, 100);
		}

		@Override
		public void onException(Exception e) {
			loadingDialog.cancelPending();
			handler.sendEmptyMessageDelayed(0, 100);
		}

		@Override
		public void onFailure(String code) {
			loadingDialog.cancelPending();
			handler.sendEmptyMessageDelayed(0, 100);
			ToastUtil.showErrorSnackbar(LoginSmsActivity.this, ErrorCodes.getErrorMessage(LoginSmsActivity.this, code), null);
		}

		@Override
		public void onSuccess(String result) {
			loadingDialog.cancelPending();
		}
	};

	private void initLoading() {
		loadingDialog = new DialogApiClient(this);
	}

	/**
	 * Written by the login success callback and read by the Handler; userId stays empty until a
	 * login succeeds.
	 */
	private UserInfoBindModel userInfo = null;
	private String userId = "";

	void login() {
		final String phone = etLoginPhone.getText().toString();
		String code = etLoginCode.getText().toString();
		if (!validate(phone, code)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		map.put("certCode", code);
		// The loading dialog stays up through the 500 ms delay after success, and onLoginSuccess
		// dismisses it; each failure callback dismisses it at once.
		loadingDialog.showLoading(getString(R.string.logining)).get(ApiUrls.smsSigninPath, map, new ApiClient.ApiCallback() {
					@Override
					public void onServiceError() {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(LoginSmsActivity.this, R.string.login_faild, null);
					}

					@Override
					public void onNoNetwork() {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(LoginSmsActivity.this, R.string.login_faild, null);
					}

					@Override
					public void onException(Exception e) {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(LoginSmsActivity.this, R.string.login_faild, null);
					}

					@Override
					public void onFailure(String code) {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(LoginSmsActivity.this, ErrorCodes.getErrorMessage(LoginSmsActivity.this, code), null);
					}

					@Override
					public void onSuccess(String result) {
						UserInfoBindModel userInfoBindModel = AppUtils.fromJson(result, UserInfoBindModel.class);
						String account = userInfoBindModel.getData().getUser().getUid();
						// Left-pad the uid with zeros to six digits for the push account.
						int fillZeroNumber = 6 - account.length();
						// Example: uid "42" has length 2, so four zeros are prepended, giving
						// "000042"; a uid of six or more characters gives zero or less and is left
						// unchanged.
						if (fillZeroNumber > 0) {
							for (int i = 0; i < fillZeroNumber; i++) {
								account = "0" + account;
							}
						}

						// Saved only on success, so the next visit to this screen or the
						// forgot-password screen prefills this phone.
						AppPrefs.setAccountLast(LoginSmsActivity.this, phone);

						logMessage("registAccount responseSuccessed" + result + " account = " + account);
						userInfo = userInfoBindModel;
						userId = account;
						// The result reaches onLoginSuccess through the two fields and message 1
						// rather than a direct call.
						handler.sendEmptyMessageDelayed(1, 500);
					}

				}
		);
	}

	private void logMessage(String msg) {
		// Intentionally empty.
	}

	/**
	 * Checks stop at the first failure, in this order: empty phone, phone format, then empty code.
	 */
	private boolean validate(String phone, String code) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, R.string.error_forget_pwd_phone_empty);
			return false;
		}
		if (!AppUtils.isPhoneNumber(phone)) {
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
			return false;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(this, R.string.error_forget_pwd_cert_code_empty);
			return false;
		}
		return true;
	}

}
