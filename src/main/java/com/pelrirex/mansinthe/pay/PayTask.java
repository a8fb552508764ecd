/*
 * Runs an Alipay payment off the calling thread and reports the outcome through a three-way
 * callback. startPay starts a thread that makes the blocking SDK pay call with the order string,
 * then posts the raw result to handler as a message tagged SDK_PAY_FLAG. handler parses it with
 * PayResult and maps the status to onSuccess, onPaying or onFailure. Because handler uses the
 * no-argument Handler constructor, the object must be created on a thread with a Looper, and the
 * callbacks run on that thread.
 */
package com.pelrirex.mansinthe.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class PayTask {

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Handed to the SDK's PayTask constructor each time a payment starts.
     */
    private Activity activity;
    /**
     * Must be non-null, since handleMessage calls it without a check once a result arrives.
     */
    private PayCallback callback;

    public PayTask(Activity activity, PayCallback callback) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    private void log(String msg) {
    }

    /**
     * Each call starts its own thread, so overlapping calls each deliver a separate callback.
     */
    public void startPay(final String payInfo) {
        log("pay_info = " + payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public interface PayCallback {

        public void onSuccess();

        public void onPaying();

        public void onFailure();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    log("resultInfo= " + resultInfo + " resultStatus= " + resultStatus);
                    // TextUtils.equals is null-safe, so a missing status falls through to
                    // onFailure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        log("pay success");
                        callback.onSuccess();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            log("paying");
                            callback.onPaying();
                        } else {
                            // 其他值代表支付失败
                            log("pay faild");
                            callback.onFailure();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
