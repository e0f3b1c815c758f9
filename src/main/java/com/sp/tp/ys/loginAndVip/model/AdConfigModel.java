/*
 * Read-only holder for an answer with a code, a message, a string-to-string map and two int flags.
 * It has no setters, so any field left unset reads as 0 or null.
 */
package com.sp.tp.ys.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {
    private int code;
    private String msg;
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
