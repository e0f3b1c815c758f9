/*
 * Dialog that offers VIP to users who are not VIP. showIfNotVip calls onVipActive at once for a
 * VIP user and shows the dialog otherwise. onCreate inflates the layout, finds the three buttons
 * and wires their clicks. Buy opens VipActivity when logged in and RegisterActivity when not. The
 * showAd button notifies the listener, stamps the ad time and dismisses. Close only dismisses.
 */
package com.sp.tp.ys.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sp.tp.ys.R;
import com.sp.tp.ys.ad.AdActivity;
import com.sp.tp.ys.util.UserManager;

public class VipDialog extends Dialog {

    public VipDialogListener listener;
    private ImageView buyButton;
    private ImageView showAdButton;
    private ImageView closeButton;
    private final boolean hideAd;

    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void bindListeners() {
        showAdButton.setOnClickListener(view -> onCloseClick(view));
        buyButton.setOnClickListener(view -> onBuyClick(view));
        closeButton.setOnClickListener(view -> onCancelClick(view));
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);

        // With hideAd true the ad button is GONE, so it takes no layout space and only buy and
        // close remain.
        showAdButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onDialogClosed();
        }
        // Records the click moment in milliseconds in the static AdActivity.lastAdShowTime.
        AdActivity.lastAdShowTime = System.currentTimeMillis();
        dismiss();
    }

    private void onBuyClick(View view) {
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public static void showIfNotVip(Context context, VipDialogListener listener, boolean hideAd) {
        // The listener is used here without a null check, so callers must pass a non-null listener
        // whenever the user may be VIP.
        if (UserManager.getInstance().isVip()) {
            listener.onVipActive();
        } else {
            new VipDialog(context, listener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        // Outside touches and the back key both stop cancelling, so only the dialog's buttons
        // close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // super.show runs onCreate on the first show, so the views exist here and the ad button's
        // visibility is reapplied on every show.
        initViews();
    }
}
