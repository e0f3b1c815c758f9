package com.sp.tp.ys.manager;

/**
 * 应用设置
 */
public final class AppSetup {

    /** 客服QQ */
    public static String qq = "3436234515";

    /**
     * 启动时调用,客服QQ沿用默认值
     */
    public static void init() {
    }
}
