/*
 * Discards the string result of the app-name JavaScript call that PrivacyActivity runs in its
 * WebView.
 */
package com.sp.tp.ys.activity;

import android.webkit.ValueCallback;

final class AppNameCallback<T> implements ValueCallback<String> {
    public static final AppNameCallback INSTANCE = new AppNameCallback<>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
