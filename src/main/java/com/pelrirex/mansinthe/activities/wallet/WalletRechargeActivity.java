/*
 * Lets the user enter a recharge amount and pay it. submitRecharge checks the text, posts it to
 * the recharge-verify endpoint and passes the returned Alipay payment string to PayTask. When
 * PayTask reports success, the activity finishes with RESULT_OK and an "amount" extra holding the
 * submitted text, which the wallet screen adds to its balance. On payment failure the input is
 * cleared. Views and click handlers are bound by WalletRechargeActivity_, which then calls
 * initAll.
 */
package com.pelrirex.mansinthe.activities.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.wallet.WalletPaymentInfo;
import com.pelrirex.mansinthe.pay.PayTask;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;

import java.util.HashMap;
import java.util.Map;

public class WalletRechargeActivity extends Activity {

    EditText amountInput;

    TextView titleView;

    private DialogApiClient progressRequest;
    private PayTask paymentHelper;
    /**
     * Set on each submit and read later by the PayTask success callback, so the result carries the
     * text of the last submit.
     */
    private String amount;

    /**
     * The Handler runs messages on the thread that created the activity. Message 1 is sent by the
     * back key and closes the page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    closePage();
                    break;
            }
        }
    };

    void initAll() {
        initComponents();
    }

    private void initComponents() {
        // Helpers come first because submitRecharge needs progressRequest and paymentHelper.
        // showKeyboard needs titleView and amountInput, which are already bound.
        initHelpers();
        showKeyboard();
        setupListeners();
        setupData();
    }

    void submitRecharge() {

        // The input is trimmed, so " 5 " is submitted as "5".
        amount = amountInput.getText().toString().trim();

        // Rejects empty text, a leading dot such as ".5", and exactly "0" or "0.". A value such as
        // "0.5" passes and is sent as typed.
        if (TextUtils.isEmpty(amount) || amount.startsWith(".") || "0".equals(amount) || "0.".equals(amount)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.wallet_recharge_amount_null));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("amount", amount);

            progressRequest.showLoading(getString(R.string.wallet_recharge_alipay_connecting))
                    .post(
                            ApiUrls.rechargeVerifyInfosPath,
                            params,
                            new ApiClient.ApiCallback() {
                                @Override
                                public void onServiceError() {
                                    progressRequest.cancelPending();
                                }

                                @Override
                                public void onNoNetwork() {
                                    progressRequest.cancelPending();
                                }

                                @Override
                                public void onException(Exception exception) {
                                    progressRequest.cancelPending();
                                }

                                @Override
                                public void onFailure(String code) {
                                    // Only a server failure code gets a message, mapped through
                                    // ErrorCodes. Service, network and exception errors just close
                                    // the loading dialog.
                                    ToastUtil.showErrorSnackbar(
                                            WalletRechargeActivity.this,
                                            ErrorCodes.getErrorMessage(WalletRechargeActivity.this, code),
                                            null);
                                    progressRequest.cancelPending();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    progressRequest.cancelPending();

                                    WalletPaymentInfo result = AppUtils.fromJson(response, WalletPaymentInfo.class);

                                    // If the response cannot be parsed, nothing further happens
                                    // and the user stays on the form.
                                    if (result != null) {

                                        //返回付款字符串
                                        paymentHelper.startPay(result.getData().getAlipay());
                                    }
                                }
                            }
                    );
        }

    }

    private void setupListeners() {

    }

    private void setupData() {
    }

    private void showKeyboard() {
        titleView.setText(R.string.wallet_recharge_title);

        // The keyboard request is posted to the input's queue to run 200 ms later, after this
        // setup code has returned.
        amountInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(WalletRechargeActivity.this, amountInput);
            }
        }, 200);
    }

    void closePage() {
        AppUtils.finishSlideOut(WalletRechargeActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and the page closes 200 ms later through message 1. The back icon
            // closes at once.
            handler.sendEmptyMessageDelayed(1, 200);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initHelpers() {
        paymentHelper = new PayTask(this, new PayTask.PayCallback() {
            @Override
            public void onSuccess() {
                // The result Intent carries the submitted amount back to
                // WalletActivity.onActivityResult under "amount".
                Intent intent = new Intent();
                intent.putExtra("amount", amount);
                setResult(RESULT_OK, intent);

                AppUtils.finishSlideOut(WalletRechargeActivity.this);
            }

            @Override
            public void onPaying() {


            }

            @Override
            public void onFailure() {
                // On payment failure the amount is cleared so the user enters it again. The page
                // stays open.
                amountInput.setText("");
            }
        });
        progressRequest = new DialogApiClient(this);
    }


}
