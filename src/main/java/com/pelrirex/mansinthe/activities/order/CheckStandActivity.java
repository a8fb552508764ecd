/*
 * Checkout screen for one order: it shows the order id and name, lets the user pick one of four
 * pay channels, and routes the result of each channel back to its caller. Setup opens a pay web
 * view at once and builds the phone-binding warning dialog. Payment info (amount, balance, phone,
 * verify state) is fetched only when wallet pay is tapped while paymentInfo is still null; later
 * taps use that cached object. Wallet pay needs a bound, verified phone and an auth code typed
 * into a dialog whose send button runs a 60-tick Timer countdown. Recharge, web pay and the
 * success screen all report back through onActivityResult, keyed by request code.
 */
package com.pelrirex.mansinthe.activities.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.BindPhoneActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.wallet.WalletRechargeActivity_;
import com.pelrirex.mansinthe.model.PaymentInfo;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 收银台中间页
 */
public class CheckStandActivity extends Activity {
    /**
     * View fields stay null until CheckStandActivity_.onViewChanged assigns them, which happens
     * before setup runs.
     */
    TextView titleView;
    TextView msgView;
    /**
     * The order fields default to "" so they are never null when the launching intent lacks the
     * extra; injectExtras overwrites them before the views are bound.
     */
    String orderName = "";
    TextView tvCheckStandOrderName;
    String orderId = "";
    TextView tvCheckStandOrderID;
    ProgressBar pbPayPrice;
    /**
     * Overwritten by showOrderAmount with the server amount, and again by handleResultIntent with
     * the returned extra; goToPaySuccess and handlePayResult pass whatever value it holds at that
     * moment as the pay price.
     */
    String orderPrice = "";
    TextView tvCheckStandPayPrice;
    ProgressBar pbBalance;
    TextView tvWalletBalance;
    RadioButton rbPayWallet;
    RelativeLayout rlPayWallet;
    RadioButton rbPayAlipay;
    LinearLayout llPayAlipay;
    RadioButton rbPayCreditCard;
    LinearLayout llPayCreditCard;
    RadioButton rbPayDepositCard;
    LinearLayout llPayDepositCard;

    /**
     * Stays null until loadPaymentInfo succeeds; handleWalletPay treats null as "fetch first", and
     * both the recharge handler and the verify dialog rely on it being set before they read
     * getData().
     */
    private    PaymentInfo paymentInfo     = null;
    private    Dialog      verifyDialog;
    private    DialogFactory dialogFactory;
    /**
     * Selected payment channel for onPayClick: 1 wallet, 2 credit card, 3 Alipay page, 4 deposit
     * card. A tap on a pay row sets it through onPayTypeClick.
     */
    private    int         payType         = 1;
    /**
     * Built once, on the first showAuthCodeDialog call; getCodeButton and etAuthCode are null
     * until then, so the countdown code that touches getCodeButton assumes the dialog already
     * exists.
     */
    private    Dialog      authCodeDialog;
    private    Button      getCodeButton;
    private    EditText    etAuthCode;
    String couponId      = ""; //优惠券ID

    String stat = "";
    String rebate = "";
    /**
     * Only bits 0xF00 are read here: initPaymentChannel turns them into the first argument of
     * startPayWebView. The whole value is also passed to the success screen.
     */
    int    flag;
    /**
     * Called by CheckStandActivity_ at the end of onViewChanged, so showTitles can write into
     * views that are already bound.
     */
    void setup() {
        initContent();
    }
    private void initContent() {
        initPaymentChannel();
        showTitles();
    }
    private DialogApiClient requestManager;
    private void logDebug(String content) {
        // debug logging is disabled
    }
    /**
     * 充值
     */
    void onWalletRechargeClick() {
        // A null paymentInfo makes the tap do nothing. A verify value other than "0" or "1" also
        // does nothing, because the chain has no final else. The recharge screen uses request code
        // 0, and onActivityResult sends its result to addRecharge.
        if (paymentInfo != null) {
            if (TextUtils.isEmpty(paymentInfo.getData().getPhone())) {  //手机校验
                showVerifyDialog();     //假如没有绑定手机号码，弹出dialog
            } else if (paymentInfo.getData().getVerify().equals("0")) {
                showVerifyDialog();     //假如没有绑定手机号码，弹出dialog
            } else if (paymentInfo.getData().getVerify().equals("1")) {
                AppUtils.startActivityForResultSlide(this, WalletRechargeActivity_.intentBuilder(this).build(), 0);
            }
        }
    }
    /**
     * Request codes: 0 is recharge, 1, 2 and 4 are web pay pages, 3 is the pay-success screen.
     * Example: code 2 returning RESULT_CANCELED takes the last branch and finishes with
     * "Fresh"=true. Code 3 with RESULT_OK finishes with the next status computed from stat.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                addRecharge(data.getStringExtra("amount"));
            }
        } else if (requestCode != 4 && requestCode != 1 && requestCode != 2) {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                Intent notifyData = new Intent();
                notifyData.putExtra("stat", AppUtils.nextOrderStatus(stat, null));
                setResult(Activity.RESULT_OK, notifyData);
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            handleResultIntent(data);
        } else {
            Intent notifyData = new Intent();
            notifyData.putExtra("Fresh", true);
            this.setResult(Activity.RESULT_OK, notifyData);
            this.finish();
        }
    }
    void onBackClick() {
        closePage();
    }
    private void handleResultIntent(Intent intent) {
        // Reads the extras a web pay page sends back. orderPrice is replaced before the action is
        // checked, even when no action follows.
        String msg = intent.getStringExtra("msg");
        String action = intent.getStringExtra("action");
        String orderID = intent.getStringExtra("orderID");
        String status = intent.getStringExtra("status");
        String orderType = intent.getStringExtra("orderType");
        // The local orderName hides the field. The field keeps its injected value, and only
        // handlePayResult sees the returned one.
        String orderName = intent.getStringExtra("orderName");
        String payRebate = intent.getStringExtra("rebate");
        orderPrice = intent.getStringExtra("orderPrice");
        // An empty or unrecognised action leaves the screen open with nothing changed.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("back")) {   //返回收银台
                msgView.setText(msg);
            } else if (action.equals("backToOrder")) { //返回订单页
                finish();
            } else if (action.equals("paid")) { //paid成功
                // Any status other than "1" leaves the screen open.
                if (status.equals("1")) {  //1是paid成功状态
                    handlePayResult(orderID, orderName, orderType, payRebate);
                }
            }
        }
    }
    /**
     * orderType "0" opens the success screen for a result, which comes back as request code 3.
     * Type "1" opens it without waiting, using the returned id, name and rebate, and finishes at
     * once with the rebate. Type "2" just finishes with RESULT_OK. Any other type does nothing.
     */
    private void handlePayResult(String orderID, String orderName, String orderType, String payRebate) {
        if (orderType.equals("0")) {
            goToPaySuccess();
        } else if (orderType.equals("1")) {
            AppUtils.startActivitySlideIn(this, CheckStandPaySuccessActivity_.intentBuilder(this).setOrderId(orderID)
                    .setFlag(flag)
                    .setOrderName(orderName)
                    .setPayPrice(orderPrice)
                    .setRebate(payRebate)
                    .build());
            Intent notifyData = new Intent();
            notifyData.putExtra("rebate", payRebate);
            this.setResult(Activity.RESULT_OK, notifyData);
            this.finish();
        } else if (orderType.equals("2")) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
    private void addRecharge(String amount) {
        if (paymentInfo != null) {
            try {
                // Both values are parsed first so that a non-numeric amount or balance throws
                // NumberFormatException before the stored balance changes.
                double parsedAmount = Double.parseDouble(amount);
                double balance = Double.parseDouble(paymentInfo.getData().getBalance());
                logDebug("addRechargeAmount  amount_f = " + parsedAmount + " balance = " + balance);
                // The sum is redone with BigDecimal on the original strings, so the decimal digits
                // add exactly: "0.1" + "0.2" gives 0.3, while double addition gives
                // 0.30000000000000004. The earlier parsed values serve only as a check and for
                // logging.
                balance = new BigDecimal(amount).add(new BigDecimal(paymentInfo.getData().getBalance())).doubleValue();
                logDebug("addRechargeAmount 2 balance = " + balance);
                // Stored back as the text of the double, so "100" + "0" is saved as "100.0".
                paymentInfo.getData().setBalance("" + balance);
                showBalance(paymentInfo);
            } catch (NumberFormatException e) {
                // invalid amount or balance: keep the displayed balance
            }
        }
    }
    private void loadPaymentInfo() {
        // Spinners replace the amount and balance while the request runs. Every failure callback
        // hides the spinners but leaves the values invisible, so both stay blank until a later
        // wallet-pay tap fetches again.
        pbBalance.setVisibility(View.VISIBLE);
        pbPayPrice.setVisibility(View.VISIBLE);
        tvCheckStandPayPrice.setVisibility(View.INVISIBLE);
        tvWalletBalance.setVisibility(View.INVISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("orderID", orderId);
        // A coupon id is sent only when it is non-empty; the same rule holds in every request and
        // pay URL in this class.
        if (!TextUtils.isEmpty(couponId)) {
            params.put("couponID", couponId);
        }
        requestManager.get(ApiUrls.payVerifyInfosPath, params, new ApiClient.ApiCallback() {
            @Override public void onServiceError() {
                pbPayPrice.setVisibility(View.INVISIBLE);
                pbBalance.setVisibility(View.INVISIBLE);
            }
            @Override public void onNoNetwork() {
                pbPayPrice.setVisibility(View.INVISIBLE);
                pbBalance.setVisibility(View.INVISIBLE);
            }
            @Override public void onException(Exception e) {
                pbPayPrice.setVisibility(View.INVISIBLE);
                pbBalance.setVisibility(View.INVISIBLE);
            }
            @Override public void onFailure(String errorCode) {
                pbBalance.setVisibility(View.INVISIBLE);
                pbPayPrice.setVisibility(View.INVISIBLE);
            }
            @Override public void onSuccess(String response) {
                logDebug("response_json_string = " + response);
                // Success is the only place the field is set; refreshPaymentInfo then reads
                // getData() from it.
                paymentInfo = AppUtils.fromJson(response, PaymentInfo.class);
                refreshPaymentInfo(paymentInfo);
            }
        });
    }
    private void refreshPaymentInfo(PaymentInfo paymentInfo) {
        showOrderAmount(paymentInfo);
        showBalance(paymentInfo);
    }
    private void showOrderAmount(PaymentInfo paymentInfo) {
        // Also replaces the orderPrice field, so a later goToPaySuccess shows the server amount
        // and not any earlier value.
        orderPrice = paymentInfo.getData().getOrderAmount();
        pbPayPrice.setVisibility(View.INVISIBLE);
        tvCheckStandPayPrice.setVisibility(View.VISIBLE);
        String amount = "\uffe5" + orderPrice;
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder(amount);
        AbsoluteSizeSpan reducedSpan = new AbsoluteSizeSpan(14, true);
        // The span covers only index 0 to 1, so only the leading symbol is drawn at 14 dp and the
        // digits keep the view's own size. For "88.00" the text is six characters and just the
        // first is shrunk.
        priceBuilder.setSpan(reducedSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvCheckStandPayPrice.setText(priceBuilder);
        YoYo.with(Techniques.RubberBand).playOn(tvCheckStandPayPrice);
    }
    private void showBalance(PaymentInfo paymentInfo) {
        pbBalance.setVisibility(View.INVISIBLE);
        tvWalletBalance.setVisibility(View.VISIBLE);
        // Same layout as the order amount, but the leading symbol is drawn at 12 dp.
        String balanceText = "\uffe5" + paymentInfo.getData().getBalance();
        SpannableStringBuilder builder = new SpannableStringBuilder(balanceText);
        AbsoluteSizeSpan reducedSpan = new AbsoluteSizeSpan(12, true);
        builder.setSpan(reducedSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvWalletBalance.setText(builder);
        YoYo.with(Techniques.RubberBand).playOn(tvWalletBalance);
    }
    void onPayTypeClick(View row) {
        // Rows are matched by identity. Any view that is not one of the first three rows counts as
        // the deposit-card row, so a tap on llPayAlipay gives 3 and any other view gives 4.
        payType = row == rlPayWallet ? 1 : row == llPayCreditCard ? 2 : row == llPayAlipay ? 3 : 4;
        // The radio buttons are set by hand, so exactly one stays checked, the one that matches
        // payType.
        rbPayWallet.setChecked(payType == 1);
        rbPayCreditCard.setChecked(payType == 2);
        rbPayAlipay.setChecked(payType == 3);
        rbPayDepositCard.setChecked(payType == 4);
    }
    /**
     * 支付
     */
    void onPayClick() {
        // payType is set only by its initializer and onPayTypeClick, so it is always 1 to 4 and no
        // default case is reached.
        switch (payType) {
            case 1: {
                handleWalletPay();
                break;
            }
            case 2: {
                payWithCreditCard();
                break;
            }
            case 3: {
                payWithAlipay();
                break;
            }
            case 4: {
                payWithDepositCard();
                break;
            }
        }
    }
    private void handleWalletPay() {
        // The first tap with no info only starts the fetch; the user must tap pay again once it
        // has arrived.
        if (paymentInfo == null) {
            loadPaymentInfo();
        } else {
            if (isVerified()) {
                beginAuthentication();
            }
        }
    }
    private void beginAuthentication() {
        showAuthCodeDialog(paymentInfo.getData().getPhone());
        // countdown is 60 only when no countdown is running, because resetAuthButton restores it.
        // So reopening the dialog mid-countdown does not send a second code request.
        if (countdown == 60) {
            requestAuthCode();
        }
    }
    private void requestAuthCode() {
        // The countdown starts before the request is sent. Every failure posts message 0 after 100
        // ms, which cancels the timer and re-enables the button. Success leaves the countdown
        // running.
        startCountdown();
        Map<String, String> params = new HashMap<>();
        params.put("orderID", this.orderId);
        if (!TextUtils.isEmpty(couponId)) {
            params.put("couponID", couponId);
        }
        requestManager.get(ApiUrls.walletCertCodePath, params, new ApiClient.ApiCallback() {
            @Override public void onServiceError() {
                uiHandler.sendEmptyMessageDelayed(0, 100);
            }
            @Override public void onNoNetwork() {
                uiHandler.sendEmptyMessageDelayed(0, 100);
            }
            @Override public void onException(Exception e) {
                uiHandler.sendEmptyMessageDelayed(0, 100);
            }
            @Override public void onFailure(String code) {
                uiHandler.sendEmptyMessageDelayed(0, 100);
                ToastUtil.showErrorSnackbar(CheckStandActivity.this,
                        ErrorCodes.getErrorMessage(CheckStandActivity.this, code),
                        null);
            }
            @Override public void onSuccess(String response_json_string) {
            }
        });
    }
    /**
     * Created while the activity is being constructed, so it handles messages on that thread's
     * looper. Message 0 is the only one acted on.
     */
    Handler uiHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resetAuthButton();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * A task is scheduled only when no timer exists; otherwise the task passed in is dropped.
     * Ticks run every 1000 ms starting at once, on the Timer's own thread.
     */
    public void scheduleTask(TimerTask timerTask) {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(timerTask, 0, 1000);
        }
    }
    public void resetAuthButton() {
        // Restores the button; countdown returns to 60 only when a timer was actually running, so
        // a call with no timer leaves it unchanged.
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.forget_pwd_get_code);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;  //这样下次定时的时候就可以判断不为null了
            countdown = 60;
        }
    }
    private Timer     countdownTimer;
    private TimerTask countdownTask;
    private int countdown = 60;
    private void startCountdown() {
        // Resetting first clears any old timer, so scheduleTask always finds it null and schedules
        // the new task. Trace: the tick at 0 s shows 59, the tick at 59 s shows 0, and the tick at
        // 60 s finds 0 and resets. The button stays disabled for about 60 s.
        resetAuthButton();
        countdownTask = new TimerTask() {
            @Override public void run() {
                if (countdown > 0) {
                    countdown--;
                    // The tick runs off the main thread, so button changes are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            getCodeButton.setEnabled(false);
                            getCodeButton.setText(
                                    countdown + getString(R.string.publish_6_timer_warn));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            resetAuthButton();
                        }
                    });
                }
            }
        };
        scheduleTask(countdownTask);
    }
    void showVerifyDialog() {
        // verifyDialog is built in initPaymentChannel; the null check covers calls made before
        // setup has run.
        if (verifyDialog != null) {
            verifyDialog.show();
        }
    }
    void hideVerifyDialog() {
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
    }
    /**
     * True when a phone is present and verify is anything but "0". This is looser than
     * onWalletRechargeClick, which acts only on "1".
     */
    private boolean isVerified() {
        if (TextUtils.isEmpty(paymentInfo.getData().getPhone())) {  //手机校验
            showVerifyDialog();     //假如没有绑定手机号码，弹出dialog
            return false;
        } else if (paymentInfo.getData().getVerify().equals("0")) {
            showVerifyDialog();     //假如没有绑定手机号码，弹出dialog
            return false;
        }
        return true;
    }
    /**
     * Sends the typed code with the order and optional coupon. Every failure callback calls
     * cancelPending on the client; success opens the success screen.
     */
    private void payWithWallet(String phoneCode) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneCode", phoneCode);
        params.put("orderID", this.orderId);
        if (!TextUtils.isEmpty(couponId)) {
            params.put("couponID", couponId);
        }
        requestManager.showLoading(getString(R.string.checkstand_order_pay_wallet))
                .get(ApiUrls.payWithBalancePath, params, new ApiClient.ApiCallback() {
                    @Override public void onServiceError() {
                        requestManager.cancelPending();
                    }
                    @Override public void onNoNetwork() {
                        requestManager.cancelPending();
                    }
                    @Override public void onException(Exception e) {
                        requestManager.cancelPending();
                    }
                    @Override public void onFailure(String error_json_string) {
                        requestManager.cancelPending();
                    }
                    @Override public void onSuccess(String response_json_string) {
                        goToPaySuccess();
                    }
                });
    }
    private void goToPaySuccess() {
        // Uses the injected order fields and the current orderPrice. Request code 3 makes
        // onActivityResult finish this screen with the next status.
        AppUtils.startActivityForResultSlide(this,
                CheckStandPaySuccessActivity_.intentBuilder(this)
                        .setOrderId(this.orderId)
                        .setOrderName(orderName)
                        .setFlag(flag)
                        .setRebate(rebate)
                        .setPayPrice(orderPrice)
                        .build(), 3);
    }
    private void payWithAlipay() {
        String url;
        // Positional placeholders fill the relative URL; e.g. orderId "A1" with no coupon gives
        // "/finance/app_pay_order.php?orderid=A1&pay_type=51&". The web page result returns as
        // request code 1.
        if (TextUtils.isEmpty(couponId)) {
            url = String.format(
                    "/finance/app_pay_order.php?orderid=%1$s&pay_type=%2$s&", this.orderId,
                    "51");
        } else {
            url = String.format(
                    "/finance/app_pay_order.php?orderid=%1$s&pay_type=%2$s&coupon_id=%3$s&",
                    this.orderId, "51", couponId);
        }
        AppUtils.startActivityForResultSlide(this,
                WebViewActivity_.intentBuilder(this)
                        .url(url)
                        .get(), 1);
    }
    private void payWithCreditCard() {
        String url;
        // Same URL form as payWithAlipay, with its own pay_type value; the result returns as
        // request code 2.
        if (TextUtils.isEmpty(couponId)) {
            url = String.format(
                    "/finance/app_pay_order.php?orderid=%1$s&pay_type=%2$s&", this.orderId,
                    "52");
        } else {
            url = String.format(
                    "/finance/app_pay_order.php?orderid=%1$s&pay_type=%2$s&coupon_id=%3$s&",
                    this.orderId, "52", couponId);
        }
        AppUtils.startActivityForResultSlide(this,
                WebViewActivity_.intentBuilder(this)
                        .url(url)
                        .get(), 2);
    }
    private void payWithDepositCard() {
        String url;
        if (TextUtils.isEmpty(couponId)) {
            url = String.format(
                    "/finance/app_pay_order.php?orderid=%1$s&pay_type=%2$s&", this.orderId,
                    "53");
        } else {
            url = String.format(
                    "/finance/app_pay_order.php?orderid=%1$s&pay_type=%2$s&coupon_id=%3$s&",
                    this.orderId, "53", couponId);
        }
        // Also uses request code 2, so onActivityResult handles a deposit-card result exactly as a
        // credit-card one.
        AppUtils.startActivityForResultSlide(this,
                WebViewActivity_.intentBuilder(this)
                        .url(url)
                        .get(), 2);
    }
    /**
     * 关闭
     */
    void closePage() {
        // Dismisses both dialogs before finishing so that neither is still showing as the activity
        // finishes.
        dismissAuthDialog();
        hideVerifyDialog();
        AppUtils.finishSlideOut(this);
    }
    @Override public boolean onKeyUp(int key, KeyEvent keyEvent) {
        boolean ret;
        switch (key) {
            // Back is consumed here and takes the same path as the back buttons.
            case KeyEvent.KEYCODE_BACK:
                closePage();
                ret = true;
                break;
            default:
                ret = super.onKeyUp(key, keyEvent);
        }
        return ret;
    }
    private void showTitles() {
        tvCheckStandOrderID.setText(orderId);
        tvCheckStandOrderName.setText(orderName);
        titleView.setText(R.string.checkstand_title);
    }
    private void initPaymentChannel() {
        // Only bits 0xF00 decide the first argument: flag 0x210 masks to 0x200 and gives 2, while
        // 0x010 masks to 0 and gives 0. The call passes 4 as its last argument, the same value
        // onActivityResult groups with codes 1 and 2.
        if ((flag & 0xF00) == 0x100) {
            AppUtils.startPayWebView(this, 1, orderId,couponId, 4);
        } else if ((flag & 0xF00) == 0x200) {
            AppUtils.startPayWebView(this, 2, orderId,couponId, 4);
        } else {
            AppUtils.startPayWebView(this, 0, orderId,couponId, 4);
        }
        dialogFactory = new DialogFactory(this);
        // Every request in this class goes through this client, so it must exist before any pay or
        // load call.
        requestManager = new DialogApiClient(this);
        verifyDialog = dialogFactory.warnDialog(getString(R.string.bind_phone_warn), getString(R.string.cancel),
                getString(R.string.bind_phone_dlg_confirm), new DialogFactory.WarnCallback() {
                    @Override public void onConfirm() {
                        // The dialog is shown only from paths where paymentInfo is already
                        // non-null. An existing phone is passed to the bind screen, and an empty
                        // one opens it without a phone.
                        String phone = paymentInfo.getData().getPhone();
                        AppUtils.startActivitySlideIn(CheckStandActivity.this, TextUtils.isEmpty(phone) ?
                                BindPhoneActivity_.newBuilder(CheckStandActivity.this).build() :
                                BindPhoneActivity_.newBuilder(CheckStandActivity.this).setPhone(phone).build());
                    }
                    @Override public void onCancel() {
                    }
                });
    }
    private void dismissAuthDialog() {
        if (authCodeDialog != null) {
            authCodeDialog.dismiss();
        }
    }
    private void showAuthCodeDialog(String username) {
        // The dialog, its views and listeners are built once, so the title keeps the phone from
        // the first call even if a later call passes a different one.
        if (authCodeDialog == null) {
            String title = String.format(getString(R.string.dlg_auth_code_title), username);
            authCodeDialog = new Dialog(this, R.style.MDialogWithBackground);
            authCodeDialog.setContentView(R.layout.dlg_get_auth_code);
            authCodeDialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = authCodeDialog.getWindow();
            TextView tvDlgTitle = (TextView) dialogWindow.findViewById(R.id.tvDlgWarnTitle);
            tvDlgTitle.setText(title);
            getCodeButton = (Button) dialogWindow.findViewById(R.id.btnGetAuthCode);
            etAuthCode = (EditText) dialogWindow.findViewById(R.id.etAuthCode);
            TextView tvConfirm = (TextView) dialogWindow.findViewById(R.id.tvConfirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String authCode = etAuthCode.getText().toString();
                    // An empty code only shows a toast. Otherwise the dialog closes before the
                    // wallet request starts.
                    if (TextUtils.isEmpty(authCode)) {
                        ToastUtil.showToast(CheckStandActivity.this,
                                R.string.error_forget_pwd_cert_code_empty);
                    } else {
                        dismissAuthDialog();
                        payWithWallet(authCode);
                    }
                }
            });
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    requestAuthCode();
                }
            });
        }
        // The keyboard request runs 200 ms later, after show() below has already run, and it
        // repeats on every call.
        etAuthCode.postDelayed(new Runnable() {
            @Override public void run() {
                AppUtils.showKeyboard(CheckStandActivity.this, etAuthCode);
            }
        }, 200);
        authCodeDialog.show();
    }
}
