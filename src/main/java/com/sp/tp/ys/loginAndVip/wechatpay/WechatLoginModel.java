/*
 * Public token and openid fields, assigned directly without accessors.
 */
package com.sp.tp.ys.loginAndVip.wechatpay;

// WeChat's sns/oauth2/access_token answer.
public class WechatLoginModel {
    public String access_token;
    public String openid;
}
