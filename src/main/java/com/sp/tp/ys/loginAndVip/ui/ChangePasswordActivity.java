/*
 * Lets the signed-in user replace their password. The confirm button's click checks the three
 * fields locally, then posts the old and new passwords, each passed through PasswordEncoder, to
 * api/changePassword. On a 200 code the stored user's password is replaced with the encoded new
 * one and saved through UserManager before the screen closes. Any other code, or a network error,
 * leaves the stored user untouched and shows a warning by the button.
 */
package com.sp.tp.ys.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.R;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.loginAndVip.model.ApiModel;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.util.PasswordEncoder;
import com.sp.tp.ys.util.UserManager;

import io.reactivex.rxjava3.functions.Consumer;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

// Changes the signed-in user's password (opened from UserActivity's changePassword row).
public final class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("修改密码");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
    }

    /**
     * Ignores clicks from any view except confirmBtn. The checks run in order and stop at the
     * first failure: empty old password, then empty new password, then a new password under 6
     * characters (for example "abc12" fails at length 5), and last a mismatch with the repeat
     * field.
     */
    public final void changePasswordBtnClick(View v) {
        if (v.getId() != R.id.confirmBtn) {
            return;
        }
        Button confirmBtn = findViewById(R.id.confirmBtn);
        String oldPassword = ((EditText) findViewById(R.id.et_old_password)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.et_new_password)).getText().toString();
        String newPassword1 = ((EditText) findViewById(R.id.et_new_password1)).getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            // Local validation messages use showSuccessTip, while server and network errors below
            // use showWarningTip.
            showSuccessTip(confirmBtn, "请输入原密码");
        } else if (TextUtils.isEmpty(newPassword)) {
            showSuccessTip(confirmBtn, "请输入新密码");
        } else if (newPassword.length() < 6) {
            showSuccessTip(confirmBtn, "密码的长度不能少于6个字符");
        } else if (!newPassword.equals(newPassword1)) {
            showSuccessTip(confirmBtn, "密码不一致");
        } else {
            changePassword(oldPassword, newPassword);
        }
    }

    private void changePassword(String oldPassword, String newPassword) {
        showTip("请稍后...");
        // The new password is encoded once and kept final, so the success handler stores exactly
        // the value that was sent as newPwd.
        final String encodedNewPassword = PasswordEncoder.encode(newPassword);
        // The answer is routed through RxLife.toMain, which delivers on the main thread and
        // disposes with this activity, so the handlers can touch views and call finish().
        RxHttpFormParam param = RxHttp.postForm("api/changePassword");
        param.add("appid", "YOUR_APP_ID");
        // getCurUser is dereferenced without a check, so this screen expects a signed-in user to
        // exist.
        param.add("username", UserManager.getInstance().getCurUser().getUsername());
        param.add("pwd", PasswordEncoder.encode(oldPassword));
        param.add("newPwd", encodedNewPassword);
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel apiModel) {
                dismissTip();
                if (apiModel.getCode() == 200) {
                    // Only the password of the current user changes before it is saved back, and
                    // every other stored field keeps its value.
                    User user = UserManager.getInstance().getCurUser();
                    user.setPassword(encodedNewPassword);
                    UserManager.getInstance().saveUser(user);
                    Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Falls back to a generic network message when the server gives no msg.
                    String msg = TextUtils.isEmpty(apiModel.getMsg()) ? "网络异常，请重试！" : apiModel.getMsg();
                    showWarningTip(findViewById(R.id.confirmBtn), msg);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                dismissTip();
                showWarningTip(findViewById(R.id.confirmBtn), "网络异常，请重试！");
            }
        });
    }
}
