/*
 * Result callback that passes a code (-1 or WeChat's errCode) and a text.
 */
package com.sp.tp.ys.loginAndVip.wechatpay;

public interface OnRequestListener {
    void onCallback(int code, String message);
}
