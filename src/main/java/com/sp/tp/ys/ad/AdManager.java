/*
 * Initializes the TTAdSdk ad SDK with a fixed app id and the app's name from string resources, and
 * passes the caller's callback straight through so the caller learns when setup ends; get simply
 * delegates to the SDK's ad manager.
 */
package com.sp.tp.ys.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sp.tp.ys.App;
import com.sp.tp.ys.R;

/**
 * 穿山甲广告初始化
 */
public final class AdManager {

    private static final String APP_ID = "5000000";

    public static void init(TTAdSdk.InitCallback callback) {
        App app = App.getInstance();
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(app.getString(R.string.app_name))
                .build();
        TTAdSdk.init(app, config, callback);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
