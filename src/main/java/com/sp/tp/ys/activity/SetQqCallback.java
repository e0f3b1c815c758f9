/*
 * ValueCallback for String results that discards every value it receives; callers share the single
 * INSTANCE.
 */
package com.sp.tp.ys.activity;

import android.webkit.ValueCallback;

final class SetQqCallback<T> implements ValueCallback<String> {
    public static final SetQqCallback INSTANCE = new SetQqCallback<>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
