/*
 * Screen for binding a phone number. The user enters a number and a code, asks for the code with a
 * 60-second countdown on the button, then submits both. The view fields and phone are set from
 * outside before initialize runs. One DialogApiClient serves both requests. The Handler runs UI
 * actions on the main thread: message 0 resets the countdown and message 1 leaves the screen.
 */
package com.pelrirex.mansinthe.activities;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity
{
  /**
   * Empty by default; when non-empty, updateViews shows it and locks the phone field.
   */
  String phone = "";

  private DialogApiClient loadingRequest;
  /**
   * Seconds left. The timer thread decrements it, the UI thread reads it, and resetCountdown
   * restores 60.
   */
  private int countdown = 60;
  TextView titleView;
  EditText phoneEdit;
  EditText authCodeEdit;
  Button getCodeButton;
  private TimerTask timerTask;
  private Timer timer;

  /**
   * Created on the main thread, so messages run there. Values other than 0 and 1 fall to default
   * and do nothing, even though default is listed first.
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      default:
        break;
      case 0:
        BindPhoneActivity.this.resetCountdown();
        break;
      case 1:
        BindPhoneActivity.this.goBack();
      }

      super.handleMessage(msg);
    }
  };

  /**
   * Used only for the code request. Every error path dismisses the dialog and posts a reset after
   * 100 ms, so the button comes back. Success only dismisses, so the countdown keeps running.
   */
  private ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback()
  {
    @Override
    public void onServiceError()
    {
      BindPhoneActivity.this.loadingRequest.cancelPending();
      BindPhoneActivity.this.handler.sendEmptyMessageDelayed(0, 100L);
    }

    @Override
    public void onNoNetwork()
    {
      BindPhoneActivity.this.loadingRequest.cancelPending();
      BindPhoneActivity.this.handler.sendEmptyMessageDelayed(0, 100L);
    }

    @Override
    public void onException(Exception e)
    {
      BindPhoneActivity.this.loadingRequest.cancelPending();
      BindPhoneActivity.this.handler.sendEmptyMessageDelayed(0, 100L);
    }

    @Override
    public void onFailure(String errroCode) {
      BindPhoneActivity.this.loadingRequest.cancelPending();
      BindPhoneActivity.this.handler.sendEmptyMessageDelayed(0, 100L);

      ToastUtil.showErrorSnackbar(BindPhoneActivity.this, ErrorCodes.getErrorMessage(BindPhoneActivity.this, errroCode), null);
    }

    @Override
    public void onSuccess(String response)
    {
      BindPhoneActivity.this.loadingRequest.cancelPending();
    }
  };

  void initialize()
  {
    initComponents();
  }

  private void initComponents()
  {
    // Created first so the client exists before any click can send a request.
    createLoadingRequest();
    updateViews();
    setupListeners();
    setupExtras();
  }

  void goBack()
  {
    AppUtils.finishSlideOut(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // Returning true consumes the key so super does not finish at once; the screen closes
      // through message 1 after 100 ms.
      this.handler.sendEmptyMessageDelayed(1, 100L);
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  private void setupListeners()
  {
  }

  private void setupExtras()
  {
  }

  private void updateViews()
  {
    this.titleView.setText(R.string.bind_phone_title);
    if (!TextUtils.isEmpty(this.phone))
    {
      this.phoneEdit.setText(this.phone);
      this.phoneEdit.setFocusable(false);
      this.phoneEdit.setEnabled(false);
    }
  }

  /**
   * Schedules only when no timer exists, so the task is dropped if one is running. The first run
   * is immediate, then one run every 1000 ms.
   */
  public void startTimer(TimerTask task)
  {
    if (this.timer == null)
    {
      this.timer = new Timer();
      this.timer.schedule(task, 0L, 1000L);
    }
  }

  /**
   * The button is re-enabled in every case, but countdown is reset to 60 only when a timer was
   * running.
   */
  public void resetCountdown()
  {
    this.getCodeButton.setEnabled(true);
    this.getCodeButton.setText(R.string.forget_pwd_get_code);
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
      this.countdown = 60;
    }
  }

  private void startCountdown()
  {
    // Clears any running timer first, so startTimer sees null and schedules the new task.
    resetCountdown();
    this.timerTask = new TimerTask()
    {
      @Override
      public void run()
      {
        // Trace: the first tick takes 60 to 59 and shows 59 plus the suffix text. After 60 ticks
        // the value is 0, so the 61st tick, about 60 s in, resets on the UI thread and cancels the
        // timer.
        if (BindPhoneActivity.this.countdown > 0)
        {
          BindPhoneActivity.this.countdown -= 1;
          BindPhoneActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              BindPhoneActivity.this.getCodeButton.setEnabled(false);
              BindPhoneActivity.this.getCodeButton.setText(BindPhoneActivity.this.countdown + BindPhoneActivity.this.getString(R.string.publish_6_timer_warn));
            }
          });
        }
        else
        {
          BindPhoneActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              BindPhoneActivity.this.resetCountdown();
            }
          });
        }
      }
    };
    startTimer(this.timerTask);
  }

  void sendCode()
  {
    // Only a number that passes the format check starts the countdown. The countdown starts before
    // the request, so the button is disabled at once.
    if (!AppUtils.isPhoneNumber(this.phoneEdit.getText().toString()))
      ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
    else
    {
      startCountdown();
      Map<String, String> params = new HashMap<String, String>();
      params.put("phone", this.phoneEdit.getText().toString());
      params.put("type", "3");

      this.loadingRequest.get(ApiUrls.phoneCertCodePath, params, this.requestCallback);
    }
  }

  private void createLoadingRequest()
  {
    this.loadingRequest = new DialogApiClient(this);
  }

  void bindPhone()
  {
    // This local shadows the field, so what is sent is the current text, even when the field was
    // prefilled.
    String phone = this.phoneEdit.getText().toString();
    String authCode = this.authCodeEdit.getText().toString();

    if (validateInput(phone, authCode))
    {
      Map<String, String> params = new HashMap<String, String>();
      params.put("phone", phone);
      params.put("certCode", authCode);

      // Errors only dismiss the dialog; onFailure also shows the mapped message; success confirms
      // and slides the screen out.
      this.loadingRequest.showLoading(getString(R.string.bind_phone_ing)).get(ApiUrls.bindPhonePath, params, new ApiClient.ApiCallback()
      {
        @Override
        public void onServiceError()
        {
          BindPhoneActivity.this.loadingRequest.cancelPending();
        }

        @Override
        public void onNoNetwork()
        {
          BindPhoneActivity.this.loadingRequest.cancelPending();
        }

        @Override
        public void onException(Exception e)
        {
          BindPhoneActivity.this.loadingRequest.cancelPending();
        }

        @Override
        public void onFailure(String errroCode)
        {
          BindPhoneActivity.this.loadingRequest.cancelPending();

          ToastUtil.showErrorSnackbar(BindPhoneActivity.this, ErrorCodes.getErrorMessage(BindPhoneActivity.this, errroCode), null);
        }

        @Override
        public void onSuccess(String response)
        {
          BindPhoneActivity.this.loadingRequest.cancelPending();
          ToastUtil.showToast(BindPhoneActivity.this, R.string.bind_phone_success);
          AppUtils.finishSlideOut(BindPhoneActivity.this);
        }
      });
    }
  }

  /**
   * Checks run in order and only the first failure is shown. For example, an empty phone gives the
   * empty-number message, not the format one, and returns false.
   */
  private boolean validateInput(String phone, String authCode)
  {
    if (TextUtils.isEmpty(phone))
      ToastUtil.showToast(this, R.string.error_forget_pwd_phone_empty);
    else if (!AppUtils.isPhoneNumber(phone))
      ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
    else if (TextUtils.isEmpty(authCode))
      ToastUtil.showToast(this, R.string.error_forget_pwd_cert_code_empty);
    else
      return true;

    return false;
  }
}
