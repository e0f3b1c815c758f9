/*
 * Receives the resultStatus, memo and result entries of a payV2 answer.
 */
package com.sp.tp.ys.util.alipay;

public interface AlipayCallback {
    void onResult(String resultStatus, String memo, String result);
}
