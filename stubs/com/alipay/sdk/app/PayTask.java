// Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask): every payment answers unpaid unless a test made the next one paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean nextPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "未支付");
        result.put("result", "");
        return result;
    }

    /** For tests only: makes the next payV2 answer paid (9000). Nothing in the app calls it. */
    public static synchronized void setTestPaid(boolean paid) {
        nextPaid = paid;
    }
}
