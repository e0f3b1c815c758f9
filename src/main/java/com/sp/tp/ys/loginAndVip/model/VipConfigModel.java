/*
 * Read-only holder for an answer whose code and message come with a list of VipGoodsModel entries;
 * getObj returns null when the list is unset.
 */
package com.sp.tp.ys.loginAndVip.model;

import java.util.List;

public class VipConfigModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
