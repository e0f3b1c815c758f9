/*
 * Entry screen that gates the launcher behind the privacy dialog: accepting opens
 * LauncherActivity, declining closes this screen, and when showPrivacy returns false the launcher
 * opens at once.
 */
package com.sp.tp.ys.activity;

import com.sp.tp.ys.R;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected void initData() {
        // Opens the launcher directly when no privacy dialog is shown
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                // Declining only closes this screen, without opening the launcher.
                StartActivity.this.finish();
            }

            @Override
            public void onPositiveClick() {
                // Finishes after starting the launcher so Back does not return to this screen.
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }
}
