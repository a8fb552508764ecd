/*
 * Resets a forgotten password through phone verification. The phone field is prefilled with the
 * last saved account. The get-code button checks the number, starts a 60-second countdown that
 * disables the button, and requests a verification code. submit validates all four fields and
 * sends phone, code and new password to the reset endpoint. Timer ticks run on a background thread
 * and switch to the UI thread to relabel the button. Request failures and the back key act through
 * the Handler after a 100 ms delay.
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

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends Activity {

	TextView tvTitle;

	EditText etForgetPwdPhone, etForgetPwdAuthCode, etForgetPwdNewPwd, etForgetPwdNewPwdAgain;

	Button btnGetAuthCode;

	/**
	 * countdown is decremented on the Timer thread and read on the UI thread to build the label;
	 * it goes back to 60 only when a running timer is stopped.
	 */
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
			// Back is consumed and turned into message 1, so goBack runs from the Handler 100 ms
			// later.
			handler.sendEmptyMessageDelayed(1, 100);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setupListeners() {
	}

	private void setupData() {
	}

	private void initViews() {
		tvTitle.setText(R.string.forget_pwd_title);
		etForgetPwdPhone.setText(AppPrefs.getAccountLast(this));
		etForgetPwdPhone.setSelection(etForgetPwdPhone.getText().toString().length());
		// The TimerTask serves only as a Runnable here; the view runs it on the UI thread after
		// 200 ms to open the keyboard on the phone field.
		etForgetPwdPhone.postDelayed(new TimerTask() {
			@Override
			public void run() {
				AppUtils.showKeyboard(ForgetPwdActivity.this, etForgetPwdPhone);
			}
		}, 200);
	}

	/**
	 * Schedules with no initial delay and a 1000 ms period; if a timer already exists the call
	 * does nothing, so stopCountdown must clear it before a restart.
	 */
	public void startTimer(TimerTask task) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * With no timer running it only resets the button, and countdown keeps whatever value it had.
	 */
	public void stopCountdown() {
		btnGetAuthCode.setEnabled(true);
		btnGetAuthCode.setText(R.string.forget_pwd_get_code);
		if (timer != null) {
			timer.cancel();
			timer = null;
			countdown = 60;
		}
	}

	/**
	 * Trace: countdown starts at 60 and the first tick fires at once, showing 59. After the tick
	 * that shows 0, the next tick (about 60 s in) calls stopCountdown, which re-enables the
	 * button.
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
							btnGetAuthCode.setEnabled(false);
							btnGetAuthCode.setText(countdown + ForgetPwdActivity.this.getString(R.string.publish_6_timer_warn));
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

	void requestCode() {
		// 手机号
		if (!AppUtils.isPhoneNumber(etForgetPwdPhone.getText().toString())) {
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
			return;
		}

		// The countdown starts before the request is sent, so the button stays locked while the
		// request runs; a failed request unlocks it through message 0.
		startCountdown();
		etForgetPwdAuthCode.requestFocus();

		Map<String, String> map = new HashMap<>();
		map.put("phone", etForgetPwdPhone.getText().toString());
		// The type value is sent unchanged; LoginSmsActivity sends a different one to the same
		// endpoint.
		map.put("type", "2");
		loadingDialog.get(ApiUrls.phoneCertCodePath, map, requestListener);
	}

	/**
	 * Message 0 stops the countdown and message 1 leaves the screen; any other value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					stopCountdown();
					break;
				case 1:
					goBack();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each outcome of a code request dismisses the dialog. All four failure paths schedule message
	 * 0 to unlock the button, and only onFailure shows a message. Success leaves the countdown
	 * running until it expires.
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
			ToastUtil.showErrorSnackbar(ForgetPwdActivity.this, ErrorCodes.getErrorMessage(ForgetPwdActivity.this, code), null);
		}

		@Override
		public void onSuccess(String result) {
			loadingDialog.cancelPending();
		}
	};

	private void initLoading() {
		loadingDialog = new DialogApiClient(this);
	}

	void submit() {
		String phone = etForgetPwdPhone.getText().toString();
		String authCode = etForgetPwdAuthCode.getText().toString();
		String newPwd = etForgetPwdNewPwd.getText().toString();
		String confirmPwd = etForgetPwdNewPwdAgain.getText().toString();
		if (!validate(this, phone, authCode, newPwd, confirmPwd)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		map.put("certCode", authCode);
		map.put("password", confirmPwd);
		loadingDialog.showLoading(getString(R.string.forget_pwd_reseting)).get(ApiUrls.resetPasswordPath, map, new ApiClient.ApiCallback() {
					@Override
					public void onServiceError() {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(ForgetPwdActivity.this, R.string.forget_pwd_reset_faild, null);
					}

					@Override
					public void onNoNetwork() {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(ForgetPwdActivity.this, R.string.forget_pwd_reset_faild, null);
					}

					@Override
					public void onException(Exception e) {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(ForgetPwdActivity.this, R.string.forget_pwd_reset_faild, null);
					}

					@Override
					public void onFailure(String code) {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(ForgetPwdActivity.this, ErrorCodes.getErrorMessage(ForgetPwdActivity.this, code), null);
					}

					@Override
					public void onSuccess(String result) {
						loadingDialog.cancelPending();
						ToastUtil.showToast(ForgetPwdActivity.this, R.string.forget_pwd_reset_successed);
						AppUtils.finishSlideOut(ForgetPwdActivity.this);
					}

				}
		);
	}

	/**
	 * Static, and the activity is used only for toasts, so no fields are read. Checks stop at the
	 * first failure, and the empty-phone check comes before the format check so an empty field
	 * gets its own message.
	 */
	static boolean validate(Activity activity, String phone, String authCode, String newPwd, String confirmPwd) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(activity, R.string.error_forget_pwd_phone_empty);
			return false;
		}
		if (!AppUtils.isPhoneNumber(phone)) {
			ToastUtil.showToast(activity, R.string.publish_warn_6_phone_format);
			return false;
		}
		if (TextUtils.isEmpty(authCode)) {
			ToastUtil.showToast(activity, R.string.error_forget_pwd_cert_code_empty);
			return false;
		}
		if (TextUtils.isEmpty(newPwd)) {
			ToastUtil.showToast(activity, R.string.error_forget_pwd_new_pwd_empty);
			return false;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			ToastUtil.showToast(activity, R.string.error_forget_pwd_new_pwd_again_empty);
			return false;
		}
		if (!newPwd.equals(confirmPwd)) {
			ToastUtil.showToast(activity, R.string.error_forget_pwd_new_pwd_again_different);
			return false;
		}
		return true;
	}

}
