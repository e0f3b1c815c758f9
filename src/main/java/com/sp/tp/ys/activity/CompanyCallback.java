/*
 * ValueCallback for String results that ignores each value; the shared INSTANCE serves callers
 * needing a no-op.
 */
package com.sp.tp.ys.activity;

import android.webkit.ValueCallback;

final class CompanyCallback<T> implements ValueCallback<String> {
    public static final CompanyCallback INSTANCE = new CompanyCallback<>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
