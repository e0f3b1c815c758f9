package com.sp.tp.ys.loginAndVip.ui;

/**
 * Simple callback listener for dialog click events.
 */
public interface VipDialogListener {

    /**
     * Invoked when the current user is already a VIP.
     */
    void onVipActive();

    /**
     * Invoked when the ad option of the dialog is chosen.
     */
    void onDialogClosed();
}
