/*
 * Lets a signed-in user change their password. Once views are bound, afterViews creates the
 * loading dialog and sets the title. The confirm button calls submit, which validates the three
 * fields and sends the old and new password to the edit-password endpoint while a loading dialog
 * is shown. On success a toast appears and the screen slides out; on any failure the dialog is
 * dismissed and an error snackbar appears, leaving the screen open for another try.
 */
package com.pelrirex.mansinthe.activities.my;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class EditPwdActivity extends Activity {

	TextView tvTitle;

	EditText etEditPwdOld, etEditPwdAgain, etEditPwd;

	private DialogApiClient loadingDialog;

	/**
	 * Entry point called once the view fields are assigned; tvTitle and the EditTexts are null
	 * before that, so init cannot run earlier.
	 */
	void afterViews() {
		init();
	}

	/**
	 * initLoading runs first so loadingDialog exists before any button press can reach submit.
	 */
	private void init() {
		initLoading();
		initTitle();
		setupListeners();
		setupData();
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	/**
	 * The back key is consumed and routed to the same slide-out finish as the back icon.
	 */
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

	private void initTitle() {
		tvTitle.setText(R.string.edit_pwd_title);
	}

	private void initLoading() {
		loadingDialog = new DialogApiClient(this);
	}

	void submit() {
		String oldPwd = etEditPwdOld.getText().toString();
		String newPwd = etEditPwd.getText().toString();
		String confirmPwd = etEditPwdAgain.getText().toString();
		if (!validate(oldPwd, newPwd, confirmPwd)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("oldPassword", oldPwd);
		// Once validate has passed, confirmPwd equals newPwd, so sending either gives the same
		// value.
		map.put("newPassword", confirmPwd);
		// showLoading returns the client, so the request is chained onto it; each callback calls
		// cancelPending to take the dialog down again.
		loadingDialog.showLoading(getString(R.string.edit_pwd_reseting)).get(ApiUrls.editPasswordPath, map, new ApiClient.ApiCallback() {
					@Override
					public void onServiceError() {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(EditPwdActivity.this, R.string.edit_pwd_reset_faild, null);
					}

					@Override
					public void onNoNetwork() {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(EditPwdActivity.this, R.string.edit_pwd_reset_faild, null);
					}

					@Override
					public void onException(Exception e) {
						loadingDialog.cancelPending();
						ToastUtil.showErrorSnackbar(EditPwdActivity.this, R.string.edit_pwd_reset_faild, null);
					}

					@Override
					public void onFailure(String code) {
						loadingDialog.cancelPending();
						// Only server failure codes are turned into a specific message; the other
						// three failure paths share one generic text.
						ToastUtil.showErrorSnackbar(EditPwdActivity.this, ErrorCodes.getErrorMessage(EditPwdActivity.this, code), null);
					}

					@Override
					public void onSuccess(String result) {
						loadingDialog.cancelPending();
						ToastUtil.showToast(EditPwdActivity.this, R.string.edit_pwd_reset_successed);
						AppUtils.finishSlideOut(EditPwdActivity.this);
					}

				}
		);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast is shown.
	 */
	private boolean validate(String oldPwd, String newPwd, String confirmPwd) {
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showToast(this, R.string.error_login_pwd_empty);
			return false;
		}
		if (TextUtils.isEmpty(newPwd)) {
			ToastUtil.showToast(this, R.string.error_forget_pwd_new_pwd_empty);
			return false;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			ToastUtil.showToast(this, R.string.error_forget_pwd_new_pwd_again_empty);
			return false;
		}
		if (!newPwd.equals(confirmPwd)) {
			ToastUtil.showToast(this, R.string.error_forget_pwd_new_pwd_again_different);
			return false;
		}
		return true;
	}

}
