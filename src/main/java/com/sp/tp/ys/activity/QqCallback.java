/*
 * Discards the string result of the setQQ JavaScript call made by PrivacyActivity.
 */
package com.sp.tp.ys.activity;

import android.webkit.ValueCallback;

final class QqCallback<T> implements ValueCallback<String> {
    public static final QqCallback INSTANCE = new QqCallback<>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
