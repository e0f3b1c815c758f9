/*
 * Runs the sign-up screen, which creates an account from a typed account and password or through
 * WeChat authorization, then stores the returned user and closes. The typed path is
 * registerBtnClick → validateAndRegister → doRegister. The WeChat path is onWechatLoginClick →
 * WechatAuth callback → requestAccessToken → fetchWechatUserInfo → registerWithWechat, which falls
 * back to loginWithPassword when the server reports the account already exists. Each server
 * success saves the User with the encoded password, posts a UserEvent, opens VipActivity when
 * isBuy is set and the user is not a VIP, and finishes. A waiting tip opened at the start of each
 * flow is dismissed by whichever callback ends it.
 */
package com.sp.tp.ys.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.App;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.activity.PrivacyActivity;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.util.PasswordEncoder;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.util.WechatAuth;
import com.sp.tp.ys.loginAndVip.model.ApiModel;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.loginAndVip.model.UserEvent;
import com.sp.tp.ys.loginAndVip.wechatpay.WechatLoginModel;
import com.sp.tp.ys.loginAndVip.wechatpay.WechatUserInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Extends BaseActivity, which supplies the getLayoutId and initData hooks and the tip helpers
 * showTip, dismissTip, showWarningTip and showSuccessTip used throughout.
 */
public final class RegisterActivity extends BaseActivity {
    /**
     * Holds the static start helper that launch forwards to.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Set in initData from the "isBuy" intent extra, default false. When true, a successful
     * sign-up or login by a user whose getIsVip() is 0 also opens VipActivity; the value is also
     * forwarded to LoginActivity.
     */
    private boolean isBuy;
    /**
     * Map from view id to view, filled by findViewCached; it stays null until the first lookup.
     */
    private HashMap viewCache;

    public static final class Companion {
        /**
         * Public constructor whose marker argument is ignored; it only forwards to the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Puts the flag under the "isBuy" extra, the same key initData reads. A null context makes
         * this a no-op.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    /**
     * Registers the typed credentials, which validateAndRegister has already checked. Code 200
     * signs the user in locally and closes. Code 1 shows a fixed account-exists tip. Any other
     * code shows the server message, or the generic network tip when that message is empty. A
     * transport error also shows the network tip.
     */
    private final void doRegister(final String account, String password) {
        showTip("请稍后...");
        // Encoded once, and that same value is both sent as pwd and stored on the saved User, so
        // the stored password matches what the server received.
        final String encodedPassword = PasswordEncoder.encode(password);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", encodedPassword);
        // "1" marks a typed-account sign-up; registerWithWechat sends "2" to the same endpoint.
        param.add("loginType", "1");
        Application application = App.getInstance();
        param.add("packageName", application.getPackageName());
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Dismissed before branching so the waiting tip goes away on every outcome.
                // RxLife.toMain delivers these callbacks on the main thread and binds the request
                // to this activity's lifecycle, so the UI calls here run on the UI thread.
                RegisterActivity.this.dismissTip();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", 1).show();
                    User user = apiModel.getObj();
                    // Replaces whatever the response put in the password field with the encoded
                    // value before saving.
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // Example: isBuy true and getIsVip() 0 opens VipActivity, and this screen
                    // still finishes. With isBuy false, or a VIP user, only finish runs.
                    if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                    return;
                }
                LinearLayout linearLayout;
                String message;
                // Code 1 is checked before the message, so the fixed tip wins even when the server
                // also sent text.
                if (apiModel.getCode() == 1) {
                    linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                    RegisterActivity.this.showWarningTip(linearLayout, "账号已存在");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                    RegisterActivity.this.showWarningTip(linearLayout, apiModel.getMsg());
                } else {
                    linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                    message = "网络异常，请重试！";
                    RegisterActivity.this.showWarningTip(linearLayout, message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.this.dismissTip();
                LinearLayout linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                RegisterActivity.this.showWarningTip(linearLayout, "网络异常，请重试！");
            }
        });
    }

    /**
     * Second WeChat step: fetches the profile for openid using the access token. A non-empty
     * errcode ends the flow with a failure toast and dismisses the tip. A null or empty errcode
     * passes the profile to registerWithWechat, which keeps the tip up.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Placeholders are filled in order, access_token first and then openid, which is the
        // reverse of this method's parameter order.
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{accessToken, openid}, 2));
        ((ObservableLife) RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this))).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo wechatUserInfo) {
                CharSequence errcode = wechatUserInfo.errcode;
                if (errcode != null) {
                    if (errcode.length() != 0) {
                        Toast.makeText(RegisterActivity.this, "登录失败，请重试", 0).show();
                        RegisterActivity.this.dismissTip();
                        return;
                    }
                }
                RegisterActivity registerActivity = RegisterActivity.this;
                registerActivity.registerWithWechat(wechatUserInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.this.dismissTip();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", 0).show();
            }
        });
    }

    /**
     * Logs in with an account and a raw password, posting the encoded password to the login
     * endpoint. In this class it is only called from registerWithWechat when the openid is already
     * registered. It shows no tip of its own and dismisses the one opened by requestAccessToken. A
     * transport error shows a login-failed tip rather than the network tip.
     */
    private final void loginWithPassword(String account, String password) {
        // Uses the same encoder as registerWithWechat, so passing the openid here yields the same
        // pwd value that registration sent.
        final String encodedPassword = PasswordEncoder.encode(password);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", encodedPassword);
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.this.dismissTip();
                LinearLayout linearLayout;
                String message;
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", 1).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                    message = "网络异常，请重试！";
                    RegisterActivity.this.showWarningTip(linearLayout, message);
                } else {
                    linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                    message = apiModel.getMsg();
                    RegisterActivity.this.showWarningTip(linearLayout, message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.this.dismissTip();
                LinearLayout linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                RegisterActivity.this.showWarningTip(linearLayout, "登录失败");
            }
        });
    }

    /**
     * Starts WeChat sign-in only when the agreement box is ticked; otherwise it just shows the
     * agreement tip. No waiting tip is open at this point, so the failure and cancel callbacks
     * only toast.
     */
    private final void onWechatLoginClick() {
        ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
        // The agreement state is the selected state of this image, toggled by the agreeLayout
        // branch of registerBtnClick.
        if (!imageView.isSelected()) {
            LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            showSuccessTip(linearLayout, "请阅读并勾选用户协议");
            return;
        }
        // Initializes WechatAuth on every click, before getInstance is used.
        WechatAuth.init(this, "YOUR_WECHAT_APP_ID");
        WechatAuth.getInstance().login(new WechatAuth.LoginCallback() {
            @Override
            public void onFailure() {
                Toast.makeText(RegisterActivity.this, "登录失败", 1).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", 1).show();
            }

            @Override
            public void onSuccess(String code) {
                // The authorization code is exchanged for an openid and access token next.
                RegisterActivity.this.requestAccessToken(code);
            }
        });
    }

    /**
     * Third WeChat step: registers with the openid as both username and password, plus the WeChat
     * nickname. Code 200 finishes the same way doRegister does. Code 1 hands off to
     * loginWithPassword. Other codes and transport errors dismiss the tip and show the server
     * message or the network tip.
     */
    private final void registerWithWechat(final WechatUserInfo wechatUserInfo) {
        final String encodedPassword = PasswordEncoder.encode(wechatUserInfo.openid);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", wechatUserInfo.openid);
        param.add("pwd", encodedPassword);
        // "2" separates a WeChat sign-up from the typed one ("1") on the shared endpoint.
        param.add("loginType", "2");
        param.add("nickName", wechatUserInfo.nickname);
        Application application = App.getInstance();
        param.add("packageName", application.getPackageName());
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                String message;
                if (apiModel.getCode() == 200) {
                    RegisterActivity.this.dismissTip();
                    Toast.makeText(RegisterActivity.this, "登录成功", 1).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // The account already exists: log in with the openid as account and password
                    RegisterActivity registerActivity = RegisterActivity.this;
                    String account = wechatUserInfo.openid;
                    String password = wechatUserInfo.openid;
                    // The waiting tip is deliberately left up on this branch; loginWithPassword's
                    // callbacks dismiss it.
                    registerActivity.loginWithPassword(account, password);
                } else {
                    RegisterActivity.this.dismissTip();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        LinearLayout linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                        message = "网络异常，请重试！";
                        RegisterActivity.this.showWarningTip(linearLayout, message);
                    } else {
                        LinearLayout linearLayout2 = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                        message = apiModel.getMsg();
                        RegisterActivity.this.showWarningTip(linearLayout2, message);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.this.dismissTip();
                LinearLayout linearLayout = (LinearLayout) RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                RegisterActivity.this.showWarningTip(linearLayout, "网络异常，请重试！");
            }
        });
    }

    /**
     * First step after WeChat authorization: shows the waiting tip and exchanges the one-time code
     * for an openid and access token. The response is passed straight to fetchWechatUserInfo
     * without checking for an error field. A transport error dismisses the tip and toasts.
     */
    private final void requestAccessToken(String code) {
        showTip("正在登录...");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Placeholders are filled in order: app id, app secret, then the authorization code.
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code}, 3));
        ((ObservableLife) RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel wechatLoginModel) {
                RegisterActivity registerActivity = RegisterActivity.this;
                String openid = wechatLoginModel.openid;
                String accessToken = wechatLoginModel.access_token;
                registerActivity.fetchWechatUserInfo(openid, accessToken);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.this.dismissTip();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", 0).show();
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first problem: empty account, account
     * shorter than 6, empty password, password shorter than 6, confirmation mismatch, agreement
     * unticked. Only when every check passes does doRegister run. Example: account "abc12" (length
     * 5) stops at the length tip before the password field is even read.
     */
    private final void validateAndRegister() {
        EditText editText = (EditText) findViewCached(ViewIds.et_account);
        String account = editText.getText().toString();
        LinearLayout linearLayout;
        String tip;
        if (TextUtils.isEmpty(account)) {
            linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            tip = "请输入账号";
        } else if (account.length() < 6) {
            linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            tip = "账号的长度不能少于6个字符";
        } else {
            EditText editText2 = (EditText) findViewCached(ViewIds.et_password);
            String password = editText2.getText().toString();
            if (TextUtils.isEmpty(password)) {
                linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                tip = "请输入密码";
            } else if (password.length() < 6) {
                linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                tip = "密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) findViewCached(ViewIds.et_password1);
                // Exact, case-sensitive comparison with the confirmation field. For example,
                // "123456" against "123457" gives the mismatch tip.
                if (!Intrinsics.areEqual(password, editText3.getText().toString())) {
                    linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                    tip = "密码不一致";
                } else {
                    ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
                    if (!imageView.isSelected()) {
                        linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                        tip = "请阅读并勾选用户协议";
                    } else {
                        doRegister(account, password);
                        return;
                    }
                }
            }
        }
        // Every failing branch sets linearLayout and tip and then falls through to here. The
        // passing branch returns before reaching it.
        showSuccessTip(linearLayout, tip);
    }

    /**
     * Static shortcut that forwards to Companion.start.
     */
    public static final void launch(Context context, boolean isBuy) {
        Companion.start(context, isBuy);
    }

    /**
     * Calls findViewById once per id and returns the stored view afterwards. A null result is
     * stored too, but it reads back as a miss, so that lookup is retried on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    /**
     * Sets up a transparent top bar with a back button that finishes and a right-hand button that
     * opens LoginActivity for a result.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        // AndroidX requires registerForActivityResult to be called before the activity is started,
        // so this has to stay in setup. When the login screen returns RESULT_OK, this screen
        // closes as well.
        final ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // -1 is Activity.RESULT_OK
                if (result.getResultCode() == -1) {
                    RegisterActivity.this.finish();
                }
            }
        });
        Button button = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        button.setTextColor(Color.parseColor("#212832"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("isBuy", RegisterActivity.this.isBuy);
                // isBuy is read when the button is clicked, after initData has set it, so
                // LoginActivity receives the intent's value.
                launcher.launch(intent);
            }
        });
        // Registers the app id with the WeChat client before any login attempt.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        // Read last in setup, but every reader of isBuy is a callback or click handler that runs
        // after initData returns.
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * Click handler that matches v by identity against cached views, in order; the first match
     * wins and any other view does nothing. Branches: the two eye buttons toggle their password
     * fields, registerBtn validates and registers, wechatLoginBtn starts WeChat sign-in,
     * agreeLayout toggles the agreement box, and the two text links open PrivacyActivity.
     */
    public final void registerBtnClick(View v) {
        if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp))) {
            QMUIAlphaImageButton passwordToggle = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            // Selected means shown: it sets the show icon and HideReturnsTransformationMethod
            // (plain text). Unselected sets the hide icon and masks the field.
            passwordToggle.setSelected(!passwordToggle.isSelected());
            QMUIAlphaImageButton passwordToggleState = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            if (passwordToggleState.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) findViewCached(ViewIds.et_password);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) findViewCached(ViewIds.et_password);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText editText3 = (EditText) findViewCached(ViewIds.et_password);
            // Changing the transformation method can move the caret, so it is placed back after
            // the last character.
            editText3.setSelection(editText3.length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op))) {
            QMUIAlphaImageButton password1Toggle = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            password1Toggle.setSelected(!password1Toggle.isSelected());
            QMUIAlphaImageButton password1ToggleState = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            if (password1ToggleState.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText editText4 = (EditText) findViewCached(ViewIds.et_password1);
                editText4.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText editText5 = (EditText) findViewCached(ViewIds.et_password1);
                editText5.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText editText6 = (EditText) findViewCached(ViewIds.et_password1);
            // Same caret placement for the confirmation field.
            editText6.setSelection(editText6.length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.registerBtn))) {
            validateAndRegister();
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.wechatLoginBtn))) {
            onWechatLoginClick();
        } else if (Intrinsics.areEqual(v, (LinearLayout) findViewCached(ViewIds.agreeLayout))) {
            // Flips the selected state that validateAndRegister and onWechatLoginClick check, then
            // swaps the checkbox icon to match.
            ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
            ImageView imageView2 = (ImageView) findViewCached(ViewIds.agree);
            imageView.setSelected(!imageView2.isSelected());
            ImageView imageView3 = (ImageView) findViewCached(ViewIds.agree);
            boolean isSelected = imageView3.isSelected();
            ((ImageView) findViewCached(ViewIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(v, (TextView) findViewCached(ViewIds.userAgreement))) {
            // Page argument 1 is used for the user-agreement link and 0 for the privacy-policy
            // link.
            PrivacyActivity.launchPage(this, 1);
        } else if (Intrinsics.areEqual(v, (TextView) findViewCached(ViewIds.privacyPolicy))) {
            PrivacyActivity.launchPage(this, 0);
        }
    }
}
