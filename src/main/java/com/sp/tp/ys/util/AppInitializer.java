/*
 * Points every relative RxHttp request, such as api/dologin, at the base_url resource, so it must
 * run before those requests.
 */
package com.sp.tp.ys.util;

import android.app.Application;

import com.sp.tp.ys.R;

import rxhttp.wrapper.param.RxHttp;

/**
 * 网络请求初始化
 */
public final class AppInitializer {

    public static void init(Application app) {
        RxHttp.setBaseUrl(app.getString(R.string.base_url));
    }
}
