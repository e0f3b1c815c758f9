/*
 * Holds the stored account. Username, nickname, login type and vip day have no setters, so they
 * arrive already set on objects built outside these methods, as with the User that LoginActivity
 * takes from the login answer. The password field holds the encoded form that the login and
 * change-password screens put there before saving.
 */
package com.sp.tp.ys.loginAndVip.model;

public class User {
    private String username;
    private String nickName;
    private String loginType;
    private String password;
    private int isVip;
    private String vipType;
    private String vipDay;
    private String orderNo;
    private boolean openVipFaild;

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }
}
