/*
 * Signs a user in with an account and password. The layout's clicks go to loginBtnClick, which
 * either toggles password visibility or validates the fields and posts the credentials to
 * api/dologin, with the password passed through PasswordEncoder. On a 200 code the returned User
 * gets the encoded password, is saved through UserManager, and a UserEvent is posted on EventBus.
 * When the screen was opened with isBuy true and the saved user is not a vip, VipActivity starts
 * before this screen sets RESULT_OK and closes. Failures show a warning next to the login button
 * and leave the screen open.
 */
package com.sp.tp.ys.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.R;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.loginAndVip.model.ApiModel;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.loginAndVip.model.UserEvent;
import com.sp.tp.ys.util.PasswordEncoder;
import com.sp.tp.ys.util.UserManager;

import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

// Password login, opened by RegisterActivity for a result (extra "isBuy"); answers RESULT_OK on success.
public final class LoginActivity extends BaseActivity {
    /**
     * Read from the "isBuy" intent extra, and false when the extra is absent. It decides whether a
     * successful non-vip login moves on to VipActivity.
     */
    private boolean isBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("密码登录");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    public final void loginBtnClick(View v) {
        if (v.getId() == R.id.passwordOp) {
            // The toggle's selected state decides the display: selected means plain text with the
            // show icon, and unselected means masked text with the hide icon.
            QMUIAlphaImageButton toggle = (QMUIAlphaImageButton) v;
            EditText password = findViewById(R.id.et_password);
            toggle.setSelected(!toggle.isSelected());
            if (toggle.isSelected()) {
                toggle.setImageResource(R.mipmap.login_password_show);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                toggle.setImageResource(R.mipmap.login_password_hide);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor after the last character, so typing continues at the end after the
            // switch.
            password.setSelection(password.length());
        } else if (v.getId() == R.id.loginBtn) {
            validateAndLogin();
        }
    }

    private void validateAndLogin() {
        Button loginBtn = findViewById(R.id.loginBtn);
        String account = ((EditText) findViewById(R.id.et_account)).getText().toString();
        String password = ((EditText) findViewById(R.id.et_password)).getText().toString();
        // Only emptiness is checked here, and unlike the change-password screen there is no length
        // rule.
        if (TextUtils.isEmpty(account)) {
            showSuccessTip(loginBtn, "请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            showSuccessTip(loginBtn, "请输入密码");
        } else {
            login(account, password);
        }
    }

    private void login(String account, String password) {
        showTip("正在登录...");
        // Kept final so the success handler stores the same encoded value that was sent as pwd.
        final String encodedPassword = PasswordEncoder.encode(password);
        // The answer arrives on the main thread through RxLife.toMain and is dropped if this
        // activity is gone.
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", encodedPassword);
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel apiModel) {
                dismissTip();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    // getObj is used without a null check, so a 200 answer is expected to carry
                    // the user object.
                    User user = apiModel.getObj();
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    // Posted only after saveUser, so any subscriber that reads UserManager on
                    // delivery finds the new user already stored.
                    EventBus.getDefault().post(new UserEvent());
                    // Checked after saveUser, so the vip check concerns the user just returned by
                    // the server.
                    if (isBuy && !UserManager.getInstance().isVip()) {
                        startActivity(new Intent(LoginActivity.this, VipActivity.class));
                    }
                    // RESULT_OK is set even when VipActivity was started, so the caller learns of
                    // the login either way.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = TextUtils.isEmpty(apiModel.getMsg()) ? "网络异常，请重试！" : apiModel.getMsg();
                    showWarningTip(findViewById(R.id.loginBtn), msg);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                dismissTip();
                // Transport errors show a fixed login-failed text, while server-side failures
                // above show the server's msg.
                showWarningTip(findViewById(R.id.loginBtn), "登录失败");
            }
        });
    }
}
