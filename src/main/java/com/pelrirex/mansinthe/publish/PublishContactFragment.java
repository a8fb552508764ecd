/*
 * Runs the contact page of a travel request form hosted in TravelCustomActivity. It prefills the
 * phone from the logged-in user, copies each edited field into the activity's travelForm, and
 * reports to the activity whether the page is complete. initPage must be called after the view
 * fields are bound; it creates the HTTP client, loads contact data and then attaches listeners.
 * Requesting an auth code starts a countdown that the activity schedules, and its button updates
 * are posted to the UI thread. Every failed request resets the get-code button 100 ms later
 * through messageHandler.
 */
package com.pelrirex.mansinthe.publish;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.TravelCustomActivity;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.MyLinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class PublishContactFragment extends Fragment {
	ScrollView scrollView;
	EditText nameEditText, authCodeEditText, contactEditText, phoneEditText;
	Button getCodeButton;
	CircleImageView avatarView;
	MyLinearLayout mainLayout;
	TextView popTipView;

	private DialogApiClient httpRequest;
	private TimerTask countdownTask;

	/**
	 * Message 0 is the only one acted on: it resets the get-code button on the handler's thread,
	 * which lets the callbacks delay the reset by 100 ms.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				resetGetCodeButton();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Success only clears the pending dialog; every failure path also schedules message 0 to reset
	 * the button and countdown, and onFailure also passes the error code to the activity.
	 */
	ApiClient.ApiCallback httpCallback = new ApiClient.ApiCallback() {
		@Override
		public void onSuccess(String json) {
			trackEvent("response_json_string= " + json);

			httpRequest.cancelPending();
		}

		@Override
		public void onFailure(String errorCode) {
			trackEvent("responseError");

			httpRequest.cancelPending();
			messageHandler.sendEmptyMessageDelayed(0, 100);
			((TravelCustomActivity) getActivity()).showError(errorCode);
		}

		@Override
		public void onException(Exception e) {
			trackEvent("resolveDataError");

			httpRequest.cancelPending();
			messageHandler.sendEmptyMessageDelayed(0, 100);
		}

		@Override
		public void onNoNetwork() {
			trackEvent("noNetWorkError");

			messageHandler.sendEmptyMessageDelayed(0, 100);
			httpRequest.cancelPending();
		}

		@Override
		public void onServiceError() {
			trackEvent("serviceError");

			httpRequest.cancelPending();
			messageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	void initPage() {
		setUp();
	}

	/**
	 * The order matters: loadContactInfo sets the phone text before bindListeners attaches the
	 * TextWatchers, so the prefill triggers no watcher and is copied into travelForm directly
	 * instead.
	 */
	private void setUp() {

		createHttpRequest();

		loadContactInfo();

		initExtras();

		bindListeners();
	}

	private void initExtras() {

	}

	/**
	 * Readiness needs phone, auth code and name to be non-empty; the other-service field is not
	 * checked.
	 */
	private boolean isInputComplete() {
		final String phone = phoneEditText.getText().toString();
		final String code = authCodeEditText.getText().toString();
		final String name = nameEditText.getText().toString();

		return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)
				&& !TextUtils.isEmpty(name);
	}

	private void bindListeners() {
		mainLayout.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// keyboard state codes reported by MyLinearLayout
				switch (state) {
				case MyLinearLayout.KEYBOARD_STATE_SHOW:
					((TravelCustomActivity) getActivity())
							.setShouldHideKeyboard(true);
					// When the keyboard opens while a lower field has focus, the view is scrolled
					// to y 2000, which ScrollView clamps to its bottom.
					if (authCodeEditText.isFocused()
							|| contactEditText.isFocused()) {
						scrollView.smoothScrollTo(0, 2000);
					}
					break;
				case MyLinearLayout.KEYBOARD_STATE_HIDE:
					((TravelCustomActivity) getActivity())
							.setShouldHideKeyboard(false);
					break;
				default:
					break;
				}
			}
		});

		// Each of the three required fields writes its value into travelForm and then recomputes
		// readiness from all three, so clearing any one of them marks the page as not ready.
		authCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((TravelCustomActivity) getActivity()).travelForm.setContactAuthCode(s
						.toString());
				((TravelCustomActivity) getActivity()).setPageReady(
						2, isInputComplete());
			}
		});

		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((TravelCustomActivity) getActivity()).travelForm.setContactName(s
						.toString());
				((TravelCustomActivity) getActivity()).setPageReady(
						2, isInputComplete());
			}
		});

		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((TravelCustomActivity) getActivity()).travelForm.setContactPhone(s
						.toString());
				((TravelCustomActivity) getActivity()).setPageReady(
						2, isInputComplete());
			}
		});

		contactEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The other-service text only updates travelForm and never changes readiness.
			@Override
			public void afterTextChanged(Editable s) {
				((TravelCustomActivity) getActivity()).travelForm.setOtherService(s
						.toString());
			}
		});
	}

	/**
	 * A phone rejected by AppUtils.isPhoneNumber only shows a toast; otherwise the countdown is
	 * started before the code request goes out.
	 */
	void requestAuthCode() {
		if (!AppUtils.isPhoneNumber(phoneEditText.getText().toString())) {
			ToastUtil.showToast(getActivity(),
					R.string.publish_warn_6_phone_format);
		} else {
			startCountdown();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phoneEditText.getText().toString());
			httpRequest.get(ApiUrls.getCertCodePath, params, httpCallback);
		}
	}

	/**
	 * Calls the activity's stopCountdown before replacing countdownTask, then passes the new task
	 * to the activity to schedule.
	 */
	private void startCountdown() {
		((TravelCustomActivity) getActivity()).stopCountdown();

		countdownTask = new TimerTask() {
			@Override
			public void run() {
				// Read once: the fragment may detach from its activity while this tick runs.
				final TravelCustomActivity activity = (TravelCustomActivity) getActivity();
				if (activity != null) {
					// The remaining seconds are stored in the activity, not in the task: a tick
					// with 3 left stores 2 and shows "2" followed by the timer text, and a tick at
					// 0 resets the button, which also stops the countdown.
					int seconds = activity.getCountdownSeconds();

					if (seconds > 0) {
						seconds--;
						activity.setCountdownSeconds(seconds);

						final int remaining = seconds;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getCodeButton.setEnabled(false);
								getCodeButton.setText(remaining
										+ activity.getString(R.string.publish_6_timer_warn));
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								resetGetCodeButton();
							}
						});
					}
				}
			}
		};

		((TravelCustomActivity) getActivity()).startCountdown(countdownTask);
	}

	/**
	 * Called from both the UI thread and the handler; it also stops the activity's timer, so the
	 * countdown ends here. The button's context is the activity, which it still reaches after the
	 * fragment has detached.
	 */
	public void resetGetCodeButton() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText(R.string.publish_6_get_code);

		((TravelCustomActivity) getCodeButton.getContext()).stopCountdown();
	}

	private void trackEvent(String events) {
	}

	/**
	 * With a counselor, the avatar is loaded through ImageUtils.displayIcon with ic_avatar_default
	 * passed along; without one, a fixed publish icon is set.
	 */
	private void loadContactInfo() {
		if (((TravelCustomActivity) getActivity()).getCounselor() != null) {
			ImageUtils.displayIcon(((TravelCustomActivity) getActivity())
					.getCounselor().getAvatar(), avatarView,
					R.drawable.ic_avatar_default);
		} else {
			avatarView.setImageResource(R.drawable.ic_avatar_publish);
		}

		popTipView.setText(R.string.publish_contact);

		final UserInfoBindModelDataUser user = MyApplication.getUser();

		// With no logged-in user the phone field is left as it is; a user without a phone clears
		// it, and only a non-empty phone is copied into travelForm.
		if (user != null) {
			if (!TextUtils.isEmpty(user.getPhone())) {
				phoneEditText.setText(user.getPhone());
				((TravelCustomActivity) getActivity()).travelForm.setContactPhone(user
						.getPhone());
			} else {
				phoneEditText.setText("");
			}
		}
	}

	private void createHttpRequest() {
		this.httpRequest = new DialogApiClient(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
