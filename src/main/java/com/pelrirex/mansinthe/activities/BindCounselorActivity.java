/*
 * Binds the user to the counselor held in counselorItem, in one of two modes fixed by initHelpers
 * according to whether MyApplication has a user. Signed-out users enter a phone number and SMS
 * code: sendVerificationCode requests a code and runs a 60-second button countdown. bindWithPhone
 * then signs in and binds in one request, after which onBindSuccess stores the user, starts push
 * registration and posts events. Signed-in users get a confirm dialog whose confirm button calls
 * bindByUid, and any dismissal of that dialog finishes the activity. Delayed steps go through
 * messageHandler, and the EventBus registration lasts only from onResume to onPause.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.model.UserInfoBindModel;
import com.pelrirex.mansinthe.model.UserInfoBindModelData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorBinding;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 如果 未登录，则作为绑定和登录，
 * 如果已经登录，则直接替换当前用户 绑定的顾问
 * 
 *         其中是否登录通过 是否已经拥有了用户信息（ {@link MyApplication#getUser()} 是否为
 *         null确定）
 * 
 */
public class BindCounselorActivity extends BaseActivity {

	TextView titleText;

	LinearLayout closeLayout;
	ImageView arrowIcon;

	EditText phoneInput;
	EditText certCodeInput;
	Button codeButton;

	Button submitButton;

	LinearLayout formLayout;

	RelativeLayout rootLayout;

	TextView closeText;

	private TimerTask countdownTask;
	/**
	 * Shared by restartCountdown, the timer task and resetCodeButton; countdownTimer is non-null
	 * only while a countdown runs, and countdownSeconds returns to 60 only when a running timer is
	 * cancelled.
	 */
	private Timer countdownTimer;
	private int countdownSeconds = 60;

	/**
	 * Result of a successful phone bind, held until message 2 hands it to onBindSuccess 500 ms
	 * later.
	 */
	private UserInfoBindModelData pendingData = null;
	private String pendingUid = "";

	private DialogApiClient loadingHelper;
	private OfflineDataStore counselorStore;

	/**
	 * 是否为已经登录状态，如果是已经登录状态，则直接通过{@link #bindByUid()} 进行绑定，
	 * 如果为未登录状态，则通过手机流程验证并绑定
	 */
	private boolean isLoggedIn = false;

	// handlers
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 resets the code button, 2 completes a phone bind with the pending
			// data, 3 finishes the activity, and 4 dismisses the confirm dialog, whose dismiss
			// listener then finishes the activity too.
			switch (msg.what) {
			case 1:
				resetCodeButton();
				break;
			case 2:
				onBindSuccess(pendingData, pendingUid);
				break;
			case 3:
				finish();
				break;
			case 4:
				dismissUnbindDialog();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	void initialize() {
		initState();
	}

	/**
	 * isLoggedIn is fixed in initHelpers, so signing in elsewhere does not switch this screen's
	 * mode.
	 */
	void onBindClick() {
		if (isLoggedIn) {
			bindByUid();
		} else {
			bindWithPhone();
		}
	}

	/**
	 * Schedules the task every 1000 ms starting at once, but only when no timer exists; a call
	 * while one runs is ignored, which is why restartCountdown cancels first through
	 * resetCodeButton.
	 */
	public void startCountdown(TimerTask task) {
		if (countdownTimer == null) {
			countdownTimer = new Timer();
			countdownTimer.schedule(task, 0, 1000);
		}
	}

	public void resetCodeButton() {
		codeButton.setEnabled(true);
		codeButton.setText(R.string.forget_pwd_get_code);
		if (null != countdownTimer) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownSeconds = 60;
		}

	}

	private void restartCountdown() {
		resetCodeButton();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				if (countdownSeconds > 0) {
					--countdownSeconds;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							codeButton.setEnabled(false);
							codeButton.setText(countdownSeconds
									+ getString(R.string.publish_6_timer_warn));
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resetCodeButton();
						}
					});
				}
			}
		};
		startCountdown(countdownTask);
	}

	/**
	 * The countdown starts before the request so the button locks at once. Each failure path posts
	 * message 1 after 100 ms to unlock it for a retry, while success leaves the countdown running.
	 */
	void sendVerificationCode() {
		if (!AppUtils.isPhoneNumber(phoneInput.getText().toString())) {
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
		} else {
			restartCountdown();
			certCodeInput.requestFocus();

			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phoneInput.getText().toString());
			params.put("type", "5");

			loadingHelper.get(ApiUrls.phoneCertCodePath, params,
					new ApiClient.ApiCallback() {

						@Override
						public void onServiceError() {
							loadingHelper.cancelPending();
							messageHandler.sendEmptyMessageDelayed(1, 100);
						}

						@Override
						public void onNoNetwork() {
							loadingHelper.cancelPending();
							messageHandler.sendEmptyMessageDelayed(1, 100);
						}

						@Override
						public void onException(Exception e) {
							loadingHelper.cancelPending();
							messageHandler.sendEmptyMessageDelayed(1, 100);
						}

						@Override
						public void onFailure(String errorcode) {
							loadingHelper.cancelPending();
							messageHandler.sendEmptyMessageDelayed(1, 100);
							ToastUtil
									.showErrorSnackbar(
											BindCounselorActivity.this,
											ErrorCodes
													.getErrorMessage(
															BindCounselorActivity.this,
															errorcode), null);
						}

						@Override
						public void onSuccess(String data) {
							loadingHelper.cancelPending();
						}

					}

			);
		}
	}

	/**
	 * Checks in order for an empty phone, a bad phone format and an empty code; only the first
	 * problem is toasted, and true comes back only when all pass.
	 */
	private boolean validateInput(String account, String certCode) {
		boolean validated = false;
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(this, R.string.error_forget_pwd_phone_empty);
		} else if (!AppUtils.isPhoneNumber(account)) {
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
		} else if (TextUtils.isEmpty(certCode)) {
			ToastUtil
					.showToast(this, R.string.error_forget_pwd_cert_code_empty);
		} else {
			validated = true;
		}
		return validated;
	}

	/**
	 * counselorItem's uid is read before validation, so counselorItem must be set whenever the
	 * bind button is used.
	 */
	private void bindWithPhone() {
		final String account = phoneInput.getText().toString();
		String certCode = certCodeInput.getText().toString();
		String cUid = counselorItem.getUid();
		if (validateInput(account, certCode)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", account);
			params.put("certCode", certCode);
			params.put("cUid", cUid);
			loadingHelper
					.showLoading(getString(R.string.my_counselor_binding))
					.get(ApiUrls.signinBindCuidPath,
							params, new ApiClient.ApiCallback() {

								@Override
								public void onServiceError() {
									loadingHelper.cancelPending();
									ToastUtil.showErrorSnackbar(
											BindCounselorActivity.this,
											R.string.regist_faild, null);
								}

								@Override
								public void onNoNetwork() {
									loadingHelper.cancelPending();
									ToastUtil.showErrorSnackbar(
											BindCounselorActivity.this,
											R.string.regist_faild, null);
								}

								@Override
								public void onException(Exception e) {
									loadingHelper.cancelPending();
									ToastUtil.showErrorSnackbar(
											BindCounselorActivity.this,
											R.string.regist_faild, null);
								}

								@Override
								public void onFailure(String errorcode) {
									loadingHelper.cancelPending();
									ToastUtil
											.showErrorSnackbar(
													BindCounselorActivity.this,
													ErrorCodes
															.getErrorMessage(
																	BindCounselorActivity.this,
																	errorcode),
													null);
								}

								@Override
								public void onSuccess(String data) {
									UserInfoBindModel ret = AppUtils.fromJson(
											data, UserInfoBindModel.class);
									String uid = ret.getData().getUser()
											.getUid();
									// 不足 6 位时在前面补 0
									int padCount = 6 - uid.length();
									// Example: uid "4821" gives padCount 2 and becomes "004821"; a
									// uid of six or more characters is kept as is.
									if (padCount > 0) {
										for (int i = 0; i < padCount; i++) {
											uid = "0" + uid;
										}
									}
									AppPrefs.setAccountLast(
											BindCounselorActivity.this, account);
									log("registAccount responseSuccessed"
											+ data + " account = " + uid);
									// The loading dialog stays up here; onBindSuccess, run by
									// message 2 after 500 ms, cancels it.
									pendingData = ret.getData();
									pendingUid = uid;
									messageHandler.sendEmptyMessageDelayed(2, 500);
								}
							});
		}
	}

	/**
	 * 如果是已经登录状态，通过 bindByUid绑定 顾问
	 */
	void bindByUid() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", counselorItem.getUid());

		// Every error path posts message 4 after 2000 ms, which closes the confirm dialog and so
		// finishes the activity once the error has been visible.
		loadingHelper.showLoading(getString(R.string.my_counselor_binding)).get(
				ApiUrls.bindConsultantPath, params, new ApiClient.ApiCallback() {

					@Override
					public void onServiceError() {
						loadingHelper.cancelPending();
						messageHandler.sendEmptyMessageDelayed(4, 2000);
					}

					@Override
					public void onNoNetwork() {
						loadingHelper.cancelPending();
						messageHandler.sendEmptyMessageDelayed(4, 2000);
					}

					@Override
					public void onException(Exception e) {
						loadingHelper.cancelPending();
						messageHandler.sendEmptyMessageDelayed(4, 2000);
					}

					@Override
					public void onFailure(String errorcode) {
						// Codes "-5303" and "-5304" get their own messages; any other code is
						// shown in parentheses before the generic text, e.g. "-1" gives "(-1)"
						// followed by the bind_error string.
						if ("-5303".equals(errorcode)) {
							ToastUtil
									.showErrorSnackbar(
											BindCounselorActivity.this,
											getString(R.string.error_5303),
											null);
						} else if ("-5304".equals(errorcode)) {
							ToastUtil
									.showErrorSnackbar(
											BindCounselorActivity.this,
											getString(R.string.error_5304),
											null);
						} else {
							ToastUtil.showErrorSnackbar(
									BindCounselorActivity.this,
									String.format("(%s)%s", errorcode,
											getString(R.string.bind_error)),
									null);
						}
							loadingHelper.cancelPending();
							messageHandler.sendEmptyMessageDelayed(4, 2000);
					}

					@Override
					public void onSuccess(String data) {
						ToastUtil.showToast(getApplicationContext(),
								getString(R.string.bind_success));
						loadingHelper.cancelPending();
						// Parsing and both store writes share one try, so a malformed response or
						// store error skips only the local caching; the event, navigation and
						// dismissal below still run.
						try {
							MyCounselorBinding ret = AppUtils.fromJson(data,
									MyCounselorBinding.class);
							// 保存与我已绑定的顾问
							counselorStore.updateCounselorDetailBinding(ret.getData()
									.getBindedConsultant().getUid(), "1");
							
							
							// 保存绑定关系
							MyCounselor counselor = new MyCounselor();
							MyCounselorData counselorData = new MyCounselorData();
							counselorData.setConsultant(ret.getData()
									.getBindedConsultant());
							counselor.setData(counselorData);
							
							// Stored under "my_counselor_" plus the user's uid, e.g.
							// "my_counselor_000123", as a MyCounselor wrapping the bound
							// consultant.
							counselorStore.insertOrReplaceObjectAsync(
									counselor,
									"my_counselor_"
											+ MyApplication.getUser().getUid(),
									"");

						} catch (Exception e) {
							e.printStackTrace();
						}

						// A uid bind posts BoolFlag(false), while a phone sign-in in onBindSuccess
						// posts BoolFlag(true).
						EventBus.getInstance().post(new BoolFlag(false));
						AppUtils.startActivitySlideIn(BindCounselorActivity.this, MainActivity_
								.intentBuilder(BindCounselorActivity.this)
								.setCurrentTab(0)
								.get());
						// Dismissing fires the dialog's dismiss listener, which finishes this
						// activity after MainActivity has been started.
						dismissUnbindDialog();
					}
				});

	}

	private void log(String message) {
	}

	/**
	 * Order matters: initHelpers sets isLoggedIn and dialogHelper, which refreshViews reads and
	 * showUnbindDialog uses.
	 */
	private void initState() {
		initHelpers();
		refreshViews();
		initTitleBar();
		initFooter();
	}

	void scheduleFinish() {
		messageHandler.sendEmptyMessageDelayed(3, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, and the activity finishes 200 ms later through message 3.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			scheduleFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initTitleBar() {
	}

	private void initFooter() {

	}

	/**
	 * account is the zero-padded uid from bindWithPhone and is passed as the push account to
	 * XGPushManager.registerPush on a new thread, whose callbacks only log.
	 */
	private void onBindSuccess(final UserInfoBindModelData data,
			final String account) {
		MyApplication.setUser(data.getUser());
		AppPrefs.setCounselorInfo(BindCounselorActivity.this,
				data.getBindedConsultant());
		EventBus.getInstance().post(new BoolFlag(true)); // 通知登录

		new Thread() {
			@Override
			public void run() {
				/*
				 * 启动信鸽推送
				 */
				XGPushManager.registerPush(BindCounselorActivity.this,
						account, new XGIOperateCallback() {

							@Override
							public void onSuccess(Object data, int msgId) {
								log("regist_push onSuccess");
							}

							@Override
							public void onFail(Object data, int errorCode,
									String msg) {
								log("onFail = " + msg);
								log("regist_push onFail");
							}
						});
			}
		}.start();

		loadingHelper.cancelPending();
		// 告知（更新） 我的顾问
		CounselorHolder holder = new CounselorHolder();

		// "1" 表示该账号已绑定过顾问
		if (!isLoggedIn
				&& (!TextUtils.isEmpty(data.getExistedBindedConsultant())
						&& data.getExistedBindedConsultant().equals("1") && !data
						.getBindedConsultant().getUid().equals(
								counselorItem.getUid()))) {
			// The holder carries counselorItem only for a signed-out user whose account already
			// had a different counselor; otherwise it is posted without setCounselorItem being
			// called.
			holder.setCounselorItem(counselorItem);
		}

		EventBus.getInstance().post(holder);

		// 结束绑定界面
		finish();
	}

	/**
	 * Signed-in users get the confirm dialog at once and no close bar; signed-out users get the
	 * close bar and, 200 ms later, the keyboard on the phone field.
	 */
	private void refreshViews() {
		titleText.setText(R.string.dlg_login_sms_bind_title);
		if (isLoggedIn) {
			// 如果没有登录，显示关闭按钮，否则隐藏
			closeLayout.setVisibility(View.GONE);
			showUnbindDialog();
		} else {
			closeLayout.setVisibility(View.VISIBLE);
		}
		applyTheme();
		if (!isLoggedIn) {
			phoneInput.postDelayed(new Runnable() {

				@Override
				public void run() {
					AppUtils.showKeyboard(BindCounselorActivity.this,
							phoneInput);
				}
			}, 200);
		}
	}

	private Dialog unbindDialog = null;
	MyCounselorsDataItem counselorItem = null;

	private void dismissUnbindDialog() {
		if (null != unbindDialog) {
			unbindDialog.dismiss();
		}
	}

	/**
	 * Built once and reused, with counselorItem's name in its message. The dismiss listener is set
	 * on every call, so any dismissal finishes the activity: cancel, a finished bind or message 4.
	 */
	private void showUnbindDialog() {

		if (null == unbindDialog) {
			unbindDialog = dialogHelper.warnDialogNoDismiss(getString(
					R.string.bind_counselor_warn, counselorItem.getName()),
					getString(R.string.cancel),
					getString(R.string.bind_by_uid_btn), new DialogFactory.WarnCallback() {
						@Override
						public void onConfirm() {
							// 确认绑定到对应顾问
							bindByUid();
						}

						@Override
						public void onCancel() {
							dismissUnbindDialog();
						}
					});
		}
		unbindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		unbindDialog.show();
	}

	/**
	 * Applies the same fixed colors in both modes, shows the close text and hides the arrow.
	 */
	private void applyTheme() {
		titleText.setTextColor(getResources().getColor(R.color.text_black));
		closeText.setTextColor(getResources().getColor(R.color.text_black));
		rootLayout.setBackgroundResource(R.color.bg_fragment);
		closeText.setVisibility(View.VISIBLE);
		closeText.setText(R.string.close);
		arrowIcon.setVisibility(View.GONE);
	}

	private DialogFactory dialogHelper;

	private void initHelpers() {
		loadingHelper = new DialogApiClient(this);
		counselorStore = OfflineDataStore.getInstance(this);
		// The mode is decided once here, from whether MyApplication holds a user.
		isLoggedIn = (null != MyApplication.getUser());
		dialogHelper = new DialogFactory(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果要使事件响应函数，必须，注册事件
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels pending requests and hides the keyboard; the unregister below pairs with the
		// register in onResume, so events arrive only while the activity is resumed.
		loadingHelper.cancelPending();
		AppUtils.hideKeyboardInActivity(this, phoneInput);
		// 反注册事件

		EventBus.getInstance().unregister(this);
	}
}
