// Stand-in for the Alipay SDK's PayTask. There is no payment service here: every payment answers unpaid
// ("user cancelled", resultStatus 6001). Only a test may set another answer, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String RESULT_UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String testResult;

    /** TEST ONLY: the result string the next payments answer with (null restores the unpaid answer). */
    public static void setResultForTest(String result) {
        testResult = result;
    }

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the SDK's pay (call it off the main thread) and returns Alipay's result string. */
    public String pay(String orderInfo) {
        // orderInfo is ignored here, unlike the SDK, which runs Alipay's payment for that order.
        String result = testResult;
        return result != null ? result : RESULT_UNPAID;
    }
}
