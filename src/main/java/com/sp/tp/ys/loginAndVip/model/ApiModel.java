/*
 * Read-only holder for an answer whose code and message come with a User object; absent fields
 * read as 0 or null.
 */
package com.sp.tp.ys.loginAndVip.model;

public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
