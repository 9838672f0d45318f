/*
 * Stand-in for Alipay's payment SDK (a billing service, not rebuilt): payV2 takes the order
 * string the app's server signed and answers "6001" (not paid, the user left), unless a test's
 * own call to setNextPaymentPaid() made the next answer "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean nextPaid;

    /**
     * The activity is ignored here; Alipay's PayTask uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the next payment answers paid. */
    public static synchronized void setNextPaymentPaid() {
        nextPaid = true;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextPaid ? "9000" : "6001");
            result.put("memo", nextPaid ? "支付成功" : "用户中途取消");
            nextPaid = false;
        }
        result.put("result", "");
        return result;
    }
}
