/*
 * Holds fixed order details for wechatPayUnifyOrder, which copies each value into the
 * unified-order request as out_trade_no, total_fee, body, attach and notify_url. Every value is a
 * string, so totalFee must already be formatted as the request expects.
 */
package com.sp.tp.ys.loginAndVip.wechatpay;

public class WechatModel {
    private final String outTradeNo;
    private final String totalFee;
    private final String body;
    private final String attach;
    private final String notifyUrl;

    public WechatModel(String outTradeNo, String totalFee, String body, String attach, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.attach = attach;
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getBody() {
        return body;
    }

    public String getAttach() {
        return attach;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
