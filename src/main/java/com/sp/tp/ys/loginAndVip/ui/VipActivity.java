/*
 * Shows three membership plans loaded from a server, lets the user pick one and a payment method,
 * charges the chosen plan, and records the membership. initData sets the default selection and
 * calls loadVipList, which needs exactly three plans before refreshPriceViews fills in their
 * labels; otherwise a dialog offers retry or exit. vipBtnClick handles every tap: plan taps change
 * curVipType and the highlight, and the open button reads the plan price through getCurrentPrice
 * and starts payWithWechat or payWithAlipay. A successful Alipay result sends the order number to
 * updateVip, while the WeChat path hands it to PayRequestListener. All view lookups go through
 * findViewCached.
 */
package com.sp.tp.ys.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.App;
import com.sp.tp.ys.R;
import com.sp.tp.ys.activity.PrivacyActivity;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.ad.AppConfig;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.util.VipTypeCodec;
import com.sp.tp.ys.util.alipay.AlipayCallback;
import com.sp.tp.ys.util.alipay.OrderInfoUtil;
import com.sp.tp.ys.util.alipay.task.AlipayTask;
import com.sp.tp.ys.loginAndVip.model.ApiModel;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.loginAndVip.model.VipConfigModel;
import com.sp.tp.ys.loginAndVip.model.VipGoodsModel;
import com.sp.tp.ys.loginAndVip.wechatpay.WechatModel;
import com.sp.tp.ys.loginAndVip.wechatpay.WechatPayTools;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Map from view id to View, created on first use by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Plans returned by the server, appended by loadVipList; refreshPriceViews and getCurrentPrice
     * find entries by comparing each product name with curVipType.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Chooses the branch in vipBtnClick for the open button: true pays through WeChat, false
     * through Alipay.
     */
    private boolean isWechatPay = true;
    /**
     * Starts at 3 and is set back to 3 before each WeChat order; outside code reads and changes it
     * through the static accessors.
     */
    private int retryCount = 3;
    /**
     * Holds one of the three plan names; the same text is matched against server product names and
     * converted by VipTypeCodec in updateVip.
     */
    private String curVipType;

    // Accessors for the pay callback helpers
    static void hideProgress(VipActivity activity) { activity.dismissTip(); }
    /**
     * These static helpers let other classes read and change this activity's private state and
     * call its private methods with an explicit activity argument.
     */
    static int getRetryCount(VipActivity activity) { return activity.retryCount; }
    static void setRetryCount(VipActivity activity, int count) { activity.retryCount = count; }
    static String getSelectedVip(VipActivity activity) { return activity.curVipType; }
    static void updateUser(VipActivity activity, User user) { activity.onVipOpenSuccess(user); }
    static void checkOrder(VipActivity activity, String orderNo) { activity.updateVip(orderNo); }
    static void showErrorTip(VipActivity activity, View view, String message) { activity.showWarningTip(view, message); }

    //生成订单号
    private String createOrderNo() {
        // Math.random() * 9 + 1 lies in [1, 10), so after scaling and truncation i is a four-digit
        // number from 1000 to 9999; for example 0.5 gives 5.5 * 1000 = 5500, making a number like
        // "<millis>_5500_<channel>".
        int i = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + i + "_" + getString(R.string.channel);
    }

    /**
     * Resets the page to its default state (first plan, WeChat payment) before any prices exist,
     * then starts the price request.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });

        // Matches vipLayout1 being selected just below; the open button label is not set here and
        // waits for refreshPriceViews.
        curVipType = "永久会员";

        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.vipLayout1);
        linearLayout.setSelected(true);

        TextView textView = (TextView) findViewCached(R.id.originalPrice1);
        // OR-ing the flag keeps any paint flags already set and adds a strike-through for each
        // original price.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView textView2 = (TextView) findViewCached(R.id.originalPrice2);
        textView2.setPaintFlags(textView2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView textView3 = (TextView) findViewCached(R.id.originalPrice3);
        textView3.setPaintFlags(textView3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ImageView payWachat = (ImageView) findViewCached(R.id.payWechat);
        payWachat.setImageResource(R.mipmap.login_vip_wechat_pay_sel);
        ImageView payAli = (ImageView) findViewCached(R.id.payAli);
        payAli.setImageResource(R.mipmap.login_vip_ali_pay_nor);
        // The WeChat icon stays visible and the Alipay icon is hidden, so WeChat is the only
        // payment choice on screen and isWechatPay stays true.
        ImageView payWachat2 = (ImageView) findViewCached(R.id.payWechat);
        payWachat2.setVisibility(View.VISIBLE);
        ImageView payAli2 = (ImageView) findViewCached(R.id.payAli);
        payAli2.setVisibility(View.GONE);
        isWechatPay = true;

        ImageView payWachat3 = (ImageView) findViewCached(R.id.payWechat);
        // Both icons are disabled, so Android delivers no clicks from them and the WeChat choice
        // set above cannot be changed by tapping.
        payWachat3.setEnabled(false);
        ImageView payAli3 = (ImageView) findViewCached(R.id.payAli);
        payAli3.setEnabled(false);

        // Called last so the default selection is already in place when refreshPriceViews builds
        // the open button label from curVipType.
        loadVipList();
    }

    /**
     * Dispatches a tap by comparing the tapped view with cached views: payment icons switch
     * isWechatPay, the three plan layouts switch curVipType and highlight, the open button starts
     * payment, and the policy text opens a page.
     */
    @SuppressLint("SetTextI18n")
    public final void vipBtnClick(View view) {
        TextView priceTv;

        // Intrinsics.areEqual uses equals, which for views is identity, so only the exact cached
        // instance matches.
        if (Intrinsics.areEqual(view, (ImageView) findViewCached(R.id.payWechat))) {
            this.isWechatPay = true;
            ((ImageView) findViewCached(R.id.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
            ((ImageView) findViewCached(R.id.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
        } else if (Intrinsics.areEqual(view, (ImageView) findViewCached(R.id.payAli))) {
            this.isWechatPay = false;
            ((ImageView) findViewCached(R.id.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
            ((ImageView) findViewCached(R.id.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        } else if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(R.id.vipLayout1))) {
            curVipType = "永久会员";
            TextView openVip = (TextView) findViewCached(R.id.openVip);
            priceTv = (TextView) findViewCached(R.id.price1);
            // Copies the displayed price, e.g. "¥30" becomes "¥30  开通VIP"; before prices load it
            // shows the layout's default text.
            openVip.setText(priceTv.getText() + "  " + "开通VIP");

            LinearLayout vipLayout1 = (LinearLayout) findViewCached(R.id.vipLayout1);
            vipLayout1.setSelected(true);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(R.id.vipLayout2);
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(R.id.vipLayout3);
            vipLayout3.setSelected(false);

            ((LinearLayout) findViewCached(R.id.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findViewCached(R.id.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(R.id.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(R.id.vipLayout2))) {
            curVipType = "年度会员";
            TextView openVip2 = (TextView) findViewCached(R.id.openVip);
            TextView textView = (TextView) findViewCached(R.id.price2);
            openVip2.setText(textView.getText() + "  " + "开通VIP");

            LinearLayout vipLayout12 = (LinearLayout) findViewCached(R.id.vipLayout1);
            vipLayout12.setSelected(false);
            LinearLayout vipLayout22 = (LinearLayout) findViewCached(R.id.vipLayout2);
            vipLayout22.setSelected(true);
            LinearLayout vipLayout32 = (LinearLayout) findViewCached(R.id.vipLayout3);
            vipLayout32.setSelected(false);

            ((LinearLayout) findViewCached(R.id.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(R.id.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) findViewCached(R.id.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(R.id.vipLayout3))) {
            curVipType = "月度会员";
            TextView openVip3 = (TextView) findViewCached(R.id.openVip);
            TextView textView2 = (TextView) findViewCached(R.id.price3);
            openVip3.setText(textView2.getText() + "  " + "开通VIP");

            LinearLayout vipLayout13 = (LinearLayout) findViewCached(R.id.vipLayout1);
            vipLayout13.setSelected(false);
            LinearLayout vipLayout23 = (LinearLayout) findViewCached(R.id.vipLayout2);
            vipLayout23.setSelected(false);
            LinearLayout vipLayout33 = (LinearLayout) findViewCached(R.id.vipLayout3);
            vipLayout33.setSelected(true);

            ((LinearLayout) findViewCached(R.id.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(R.id.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(R.id.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(R.id.openVip))) {
            UserManager userManager = UserManager.getInstance();
            // Stops here when the current user is already a member, so no order is created.
            if (userManager.isVip()) {
                showSuccessTip((QMUITopBarLayout) findViewCached(R.id.topBar), "您已经是会员了");
                return;
            }
            String curPrice = getCurrentPrice();
            // getCurrentPrice gives null when vipList has no entry for the selected plan, for
            // example before loading succeeds.
            if (curPrice == null || curPrice.length() == 0) {
                showWarningTip((QMUITopBarLayout) findViewCached(R.id.topBar), "会员数据加载失败");
                return;
            }

            boolean isWX = this.isWechatPay;
            // The raw product price, not the "¥"-prefixed label, is parsed, so it must be a plain
            // whole number.
            int price = Integer.parseInt(curPrice);
            if (isWX) {
                // WeChat receives the price times 100 and Alipay the unchanged value: a price of
                // "30" sends 3000 to payWithWechat and 30 to payWithAlipay.
                payWithWechat(price * 100);
            } else {
                payWithAlipay(price);
            }

        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(R.id.userPolicyTv))) {
            PrivacyActivity.launchPage(this, 2);
        }
    }


    /**
     * Shows a waiting tip, posts the config request, and on the main thread fills vipList; RxLife
     * ties the subscription to this activity's lifecycle.
     */
    private final void loadVipList() {
        showTip("请稍后...");
        RxHttpFormParam apiPost = RxHttp.postForm("api/queryVipPriceByKey");
        apiPost.add("key", "YOUR_WECHAT_APP_ID");
        ((ObservableLife) apiPost.asClass(VipConfigModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                // Only a response code of 200 enters the handling below.
                if (apiModel.getCode() == 200) {
                    Collection tmpList = apiModel.getObj();
                    if (!tmpList.isEmpty()) {
                        vipList.addAll(tmpList);
                        // Entries are appended, so this size test counts everything held in
                        // vipList; anything but exactly three plans shows the failure dialog.
                        if (vipList.size() == 3) {
                            refreshPriceViews();
                        } else {
                            showLoadFailedDialog();
                        }
                    } else {
                        showLoadFailedDialog();
                    }
                    dismissTip();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // A network or parsing error also ends in the retry-or-exit dialog.
                dismissTip();
                showLoadFailedDialog();
            }
        });
    }

    //重新加载价格对话框
    private final void showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        // Not cancelable, so the user leaves only through one of the two actions: exit closes the
        // activity, retry calls loadVipList again.
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        builder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                loadVipList();
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    //开通会员成功
    private final void updateVip(String outTradeNo) {

        // Reports a paid order to the server with the current user's name and password, the plan
        // type and the order number; results go to PayCheckCallback and errors to
        // PayErrorCallback.
        RxHttpFormParam apiParams = RxHttp.postForm("api/updateVip");
        apiParams.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        User curUser = userManager.getCurUser();
        apiParams.add("username", curUser.getUsername());
        UserManager userManager2 = UserManager.getInstance();
        User curUser2 = userManager2.getCurUser();
        apiParams.add("psw", curUser2.getPassword());
        // curVipType is converted by VipTypeCodec rather than sent as its display text.
        apiParams.add("vipType", VipTypeCodec.toVipType(this.curVipType));
        // The same order number is passed to both callbacks along with this activity.
        apiParams.add("orderNo", outTradeNo);
        ((ObservableLife) apiParams.asClass(ApiModel.class).to(RxLife.toMain(this))).subscribe(new PayCheckCallback<>(this, outTradeNo), new PayErrorCallback<>(this, outTradeNo));
    }

    //支付宝支付
    private final void payWithAlipay(int price) {
        // Builds and signs an Alipay order for the selected plan and starts payment; the subject
        // is the app name, a dash and the plan's displayed name.
        String outTradeNo = createOrderNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String appName = getString(R.string.app_name);

        // For example, with the permanent plan selected the subject is "<app name>-<text of
        // name1>"; if curVipType matches no plan, the subject is just the app name.
        if (Intrinsics.areEqual(this.curVipType, "永久会员")) {
            StringBuilder sb = new StringBuilder();
            sb.append(appName);
            sb.append("-");
            TextView name1 = (TextView) findViewCached(R.id.name1);
            sb.append(name1.getText().toString());
            appName = sb.toString();
        } else if (Intrinsics.areEqual(this.curVipType, "年度会员")) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(appName);
            sb2.append("-");
            TextView name2 = (TextView) findViewCached(R.id.name2);
            sb2.append(name2.getText().toString());
            appName = sb2.toString();
        } else if (Intrinsics.areEqual(this.curVipType, "月度会员")) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(appName);
            sb3.append("-");
            TextView name3 = (TextView) findViewCached(R.id.name3);
            sb3.append(name3.getText().toString());
            appName = sb3.toString();
        }
        // The amount passed in is used as-is for total_amount, with no multiplication.
        String total_amount = String.valueOf(price);

        Application application = App.getInstance();
        Map<String, String> params = OrderInfoUtil.buildOrderMap("", true, application.getPackageName(), total_amount, appName, outTradeNo);

        String orderParam = OrderInfoUtil.buildOrderParam(params);
        String sign = OrderInfoUtil.getSign(params, "", true);
        // The order string sent to AlipayTask is the encoded parameters joined to the signature by
        // "&".
        String orderInfo = orderParam + "&" + sign;

        showTip("正在支付，请稍后...");
        AlipayTask alipay = new AlipayTask(this);
        alipay.setOrderInfo(orderInfo);
        alipay.setCallback(new AlipayCallback() {
            @Override
            public void onResult(String str, String memo, String result) {
                // Status "9000" counts as paid and goes straight to updateVip; the waiting tip
                // stays up until that request is handled.
                if (Intrinsics.areEqual(str, "9000")) {
                    updateVip(outTradeNo);
                    return;
                }
                // Status "6001" is shown as cancelled; every other status is shown as failed, and
                // both close the waiting tip.
                if (Intrinsics.areEqual(str, "6001")) {
                    dismissTip();
                    showWarningTip((QMUITopBarLayout) findViewCached(R.id.topBar), "支付取消");
                } else {
                    dismissTip();
                    showWarningTip((QMUITopBarLayout) findViewCached(R.id.topBar), "支付失败");
                }
            }
        });
        alipay.setShowPayLoading(true);
        alipay.pay();
    }

    //微信支付
    private final void payWithWechat(int localPrice) {
        // Creates an order for the selected plan and hands it to WechatPayTools for ordering and
        // payment; unlike Alipay, the subject puts the plan name before the app name.
        String outTradeNo = createOrderNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String amount = null, subject = null;
        String packageValue = null;
        WechatModel model = null;

        // Each branch differs only in which name label it reads; e.g. the annual plan gives "<text
        // of name2>-<app name>".
        if (Intrinsics.areEqual(this.curVipType, "永久会员")) {
            amount = String.valueOf(localPrice);
            StringBuilder sb = new StringBuilder();
            TextView name1 = (TextView) findViewCached(R.id.name1);
            sb.append(name1.getText());
            sb.append('-');
            sb.append(getString(R.string.app_name));
            subject = sb.toString();
            packageValue = getAppPackageName();
            model = new WechatModel(outTradeNo, amount, subject, packageValue, "https://www.baidu.com/");

        } else if (Intrinsics.areEqual(this.curVipType, "年度会员")) {
            amount = String.valueOf(localPrice);
            StringBuilder sb2 = new StringBuilder();
            TextView name2 = (TextView) findViewCached(R.id.name2);
            sb2.append(name2.getText());
            sb2.append('-');
            sb2.append(getString(R.string.app_name));
            subject = sb2.toString();
            packageValue = getAppPackageName();
            model = new WechatModel(outTradeNo, amount, subject, packageValue, "https://www.baidu.com/");

        } else if (Intrinsics.areEqual(this.curVipType, "月度会员")) {
            amount = String.valueOf(localPrice);
            StringBuilder sb3 = new StringBuilder();
            TextView name3 = (TextView) findViewCached(R.id.name3);
            sb3.append(name3.getText());
            sb3.append('-');
            sb3.append(getString(R.string.app_name));
            subject = sb3.toString();
            packageValue = getAppPackageName();
            model = new WechatModel(outTradeNo, amount, subject, packageValue, "https://www.baidu.com/");
        }

        // model stays null only when curVipType matches none of the three plan names, and then the
        // activity closes with a toast.
        if (model == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        showTip("正在支付，请稍后...");
        // Reset before each order so the retry count read through the accessors starts fresh for
        // this payment.
        this.retryCount = 3;
        // Passes the order number to PayRequestListener along with this activity; the listener
        // reaches back through the static accessors.
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_MCH_ID", "YOUR_WECHAT_PAY_API_KEY", model, new PayRequestListener(this, outTradeNo));

    }

    /**
     * Looks up the package name through PackageManager and returns null if the lookup throws.
     */
    private final String getAppPackageName() {
        try {
            Application appContext = App.getInstance();
            PackageManager localPackageManager = appContext.getPackageManager();
            Application appContext2 = App.getInstance();
            return localPackageManager.getPackageInfo(appContext2.getPackageName(), 0).packageName;
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return null;
    }

    /**
     * 用户支付成功后 更新本地用户信息
     */
    private final void onVipOpenSuccess(User user) {
        // A duration of 0 is Toast.LENGTH_SHORT; the user is saved locally and the free-user flag
        // cleared before the screen closes.
        Toast.makeText(this, "会员开通成功", 0).show();
        UserManager.getInstance().saveUser(user);
        AppConfig.freeUser = false;
        // -1 is Activity.RESULT_OK, telling the caller that membership was opened.
        setResult(-1);
        finish();
    }

    /**
     * Copies each plan's name, price and original price into the matching slot (permanent to 1,
     * annual to 2, monthly to 3) with a "¥" prefix, then rebuilds the open button label for
     * curVipType; names that match no plan are skipped.
     */
    @SuppressLint("SetTextI18n")
    private final void refreshPriceViews() {
        int i = 0;
        for (int l = this.vipList.size(); i < l; ++i) {
            Object localObject = this.vipList.get(i);
            VipGoodsModel model = (VipGoodsModel) localObject;

            String name = model.getProductName();
            if (name != null) {
                int j = name.hashCode();


                // Each label is written only when both the hash test and the exact equals match,
                // so a hash match alone never picks a slot.
                if (j != 744280752) {
                    if (j == 809701788 && name.equals("月度会员")) {
                        TextView tv = (TextView) findViewCached(R.id.name3);
                        tv.setText(model.getProductName());
                        tv = (TextView) findViewCached(R.id.price3);
                        tv.setText("¥" + model.getProductPrice());
                        tv = (TextView) findViewCached(R.id.originalPrice3);
                        tv.setText("¥" + model.getProductOriginalPrice());

                    }
                } else if (name.equals("年度会员")) {
                    TextView tv2 = (TextView) findViewCached(R.id.name2);
                    tv2.setText(model.getProductName());
                    TextView tv3 = (TextView) findViewCached(R.id.price2);
                    tv3.setText("¥" + model.getProductPrice());
                    tv3 = (TextView) findViewCached(R.id.originalPrice2);
                    tv3.setText("¥" + model.getProductOriginalPrice());
                }

                // The permanent plan is checked on its own after the hash-based branches, not as
                // part of that chain.
                if (name.equals("永久会员")) {
                    TextView tv4 = (TextView) findViewCached(R.id.name1);
                    tv4.setText(model.getProductName());
                    TextView tv3 = (TextView) findViewCached(R.id.price1);
                    tv3.setText("¥" + model.getProductPrice());
                    tv3 = (TextView) findViewCached(R.id.originalPrice1);
                    tv3.setText("¥" + model.getProductOriginalPrice());
                }
            }
        }

        TextView tv5;
        StringBuilder tv6;
        // Uses the labels just written, so the button reads like "¥30  开通VIP" for the selected
        // plan; a null curVipType leaves it unchanged.
        String curVipType = this.curVipType;
        if (curVipType == null) return;
        int k = curVipType.hashCode();
        if (k != 744280752) {
            if (k == 809701788 && curVipType.equals("月度会员")) {
                tv5 = (TextView) findViewCached(R.id.openVip);
                tv6 = new StringBuilder();
                tv6.append(((TextView) findViewCached(R.id.price3)).getText());
                tv6.append("  " + "开通VIP");
                tv5.setText(tv6.toString());
            }
        } else if (curVipType.equals("年度会员")) {
            tv5 = (TextView) findViewCached(R.id.openVip);
            tv6 = new StringBuilder();
            tv6.append(((TextView) findViewCached(R.id.price2)).getText());
            tv6.append("  开通VIP");
            tv5.setText(tv6.toString());
        }
        if (curVipType.equals("永久会员")) {
            tv5 = (TextView) findViewCached(R.id.openVip);
            tv6 = new StringBuilder();
            tv6.append(((TextView) findViewCached(R.id.price1)).getText());
            tv6.append("  开通VIP");
            tv5.setText(tv6.toString());
        }
    }

    /**
     * Returns the raw price of the first vipList entry whose product name equals curVipType; it
     * returns null when curVipType is null, the list is empty, or no name matches.
     */
    private final String getCurrentPrice() {
        int i = 0;

        int l = this.vipList.size();
        while (i < l) {
            Object localObject = this.vipList.get(i);
            VipGoodsModel model = (VipGoodsModel) localObject;

            String type = this.curVipType;
            if (type != null) {
                if (Intrinsics.areEqual(type, model.getProductName())) {
                    return model.getProductPrice();
                }
                ++i;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Looks up each id only once with findViewById and then serves it from viewCache.
     */
    public View findViewCached(int paramInt) {

        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // A stored null reads back as absent, so an id with no view is looked up again on every
        // call.
        View localView = (View) viewCache.get(paramInt);
        if (localView == null) {
            localView = findViewById(paramInt);
            viewCache.put(paramInt, localView);
        }

        return localView;
    }


}
