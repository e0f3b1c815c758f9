/*
 * Holds process-wide ad and channel settings in static fields that any class can read or
 * overwrite. The ad placement ids are fixed constants that are read only through their getters.
 * The app name starts as "1" and the four per-vendor strings start as null, and each of these
 * changes only through its setter.
 */
package com.sp.tp.ys.ad;

/**
 * 广告与渠道配置,启动时由后台配置更新
 */
public final class AppConfig {

    /** 广告是否关闭 */
    public static boolean adClosed;
    /** 广告频率等级 */
    public static int vacation;
    /** 是否未开通会员 */
    public static boolean freeUser = true;

    /**
     * Placement ids are returned unchanged by getSplashCodeId, getBannerCodeId and
     * getRewardCodeId.
     */
    private static final String SPLASH_CODE_ID = "887000000";
    private static final String BANNER_CODE_ID = "947000000";
    private static final String REWARD_CODE_ID = "948000000";

    /** "1" 表示还未从后台取到应用名 */
    private static String appName = "1";
    /**
     * The vendor strings stay null until their setters run, so readers must handle null.
     */
    private static String huawei;
    private static String vivo;
    private static String xiaomi;
    private static String oppo;

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        AppConfig.appName = appName;
    }

    public static String getHuawei() {
        return huawei;
    }

    public static void setHuawei(String huawei) {
        AppConfig.huawei = huawei;
    }

    public static String getVivo() {
        return vivo;
    }

    public static void setVivo(String vivo) {
        AppConfig.vivo = vivo;
    }

    public static String getXiaomi() {
        return xiaomi;
    }

    public static void setXiaomi(String xiaomi) {
        AppConfig.xiaomi = xiaomi;
    }

    public static String getOppo() {
        return oppo;
    }

    public static void setOppo(String oppo) {
        AppConfig.oppo = oppo;
    }

    public static String getSplashCodeId() {
        return SPLASH_CODE_ID;
    }

    public static String getBannerCodeId() {
        return BANNER_CODE_ID;
    }

    public static String getRewardCodeId() {
        return REWARD_CODE_ID;
    }
}
