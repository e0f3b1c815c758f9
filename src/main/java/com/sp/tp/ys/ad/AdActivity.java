package com.sp.tp.ys.ad;

import com.sp.tp.ys.base.BaseActivity;

/**
 * 带广告的页面,记录广告展示时间
 */
public abstract class AdActivity extends BaseActivity {

    /** 上次展示广告的时间 */
    public static long lastAdShowTime;
    /** 上次关闭广告的时间 */
    public static long lastAdCloseTime;
    /** 两次广告的间隔 */
    public static int adIntervalMillis = 120000;
}
