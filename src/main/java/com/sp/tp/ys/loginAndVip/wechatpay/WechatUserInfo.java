/*
 * Plain public fields, read and written directly; errcode is kept as a String rather than a
 * number.
 */
package com.sp.tp.ys.loginAndVip.wechatpay;

// WeChat's sns/userinfo answer.
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
