/*
 * setOrderInfo and setCallback must be called before pay: the worker thread reads the fields when
 * it runs, and a null callback fails later on the UI thread. Each pay call starts its own thread,
 * so calling it twice starts two payments.
 */
package com.sp.tp.ys.util.alipay.task;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.sp.tp.ys.util.alipay.AlipayCallback;

import java.util.Map;

// Runs Alipay's PayTask.payV2 off the main thread and answers the callback on it.
public class AlipayTask {
    private final Activity activity;
    private String orderInfo;
    private AlipayCallback callback;
    private boolean showPayLoading;

    public AlipayTask(Activity activity) {
        this.activity = activity;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setCallback(AlipayCallback callback) {
        this.callback = callback;
    }

    public void setShowPayLoading(boolean showPayLoading) {
        this.showPayLoading = showPayLoading;
    }

    public void pay() {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, showPayLoading);
            activity.runOnUiThread(() -> callback.onResult(result.get("resultStatus"), result.get("memo"), result.get("result")));
        }).start();
    }
}
