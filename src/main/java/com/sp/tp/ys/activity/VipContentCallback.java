/*
 * ValueCallback for String results whose onReceiveValue does nothing; the static INSTANCE is
 * reused rather than constructing new ones.
 */
package com.sp.tp.ys.activity;

import android.webkit.ValueCallback;

final class VipContentCallback<T> implements ValueCallback<String> {
    public static final VipContentCallback INSTANCE = new VipContentCallback<>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
