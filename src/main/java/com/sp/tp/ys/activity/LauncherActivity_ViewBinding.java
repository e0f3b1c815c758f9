/*
 * Binds LauncherActivity's splash container: the constructor finds R.id.splash_container in source
 * as a FrameLayout and throws if it is absent. unbind does nothing.
 */
package com.sp.tp.ys.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sp.tp.ys.R;

public class LauncherActivity_ViewBinding implements Unbinder {

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    public void unbind() {
    }
}
