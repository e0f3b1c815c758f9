/*
 * Response shape made of an integer code and nested privContent text.
 */
package com.sp.tp.ys.loginAndVip.model;

public class PolicyModel {
    public int code;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
