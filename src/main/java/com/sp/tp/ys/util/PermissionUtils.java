/*
 * Wraps XXPermissions so the caller's callback fires only when every requested permission has been
 * granted.
 */
package com.sp.tp.ys.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtils {

    /**
     * 申请权限，全部授予后回调
     */
    public static void requestPermissions(Activity activity, final PermissionCallback callback, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // XXPermissions can report a partial grant with all set to false; the caller then
                // hears nothing from this path.
                if (all) {
                    callback.onGranted();
                }
            }
        });
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
