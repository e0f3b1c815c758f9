/*
 * Drives WeChat sign-in. init creates and registers one IWXAPI, and login sends a SendAuth request
 * after parking the caller's callback. WXEntryActivity later feeds WeChat's intent back through
 * handleIntent, which leads to onAuthResp. Only one callback is held, so a second login before the
 * answer replaces the first, and each answer reaches at most one callback. getInstance returns
 * null until init has run.
 */
package com.sp.tp.ys.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// WeChat sign-in over the WeChat open SDK; WeChat's answer comes back through WXEntryActivity.
public final class WechatAuth {

    public interface LoginCallback {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }

    private static WechatAuth instance;

    private final IWXAPI api;
    private LoginCallback callback;

    private WechatAuth(IWXAPI api) {
        this.api = api;
    }

    public static void init(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
        instance = new WechatAuth(api);
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    public void login(LoginCallback loginCallback) {
        // Without the WeChat app, no request is sent and failure is reported at once, before any
        // callback is stored.
        if (!api.isWXAppInstalled()) {
            loginCallback.onFailure();
            return;
        }
        callback = loginCallback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }

    // Called by WXEntryActivity with the intent WeChat opened it with.
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    // Called by WXEntryActivity with WeChat's answer to the SendAuth.Req.
    public void onAuthResp(SendAuth.Resp resp) {
        // The callback is taken and cleared before dispatch, so a repeated or late answer finds
        // null and is dropped.
        LoginCallback loginCallback = callback;
        callback = null;
        if (loginCallback == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            loginCallback.onSuccess(resp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            loginCallback.onCancel();
        } else {
            loginCallback.onFailure();
        }
    }
}
